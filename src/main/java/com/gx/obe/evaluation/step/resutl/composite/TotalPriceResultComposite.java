/*
 * Shows one evaluation step's price check as a table with one row per supplier: quoted bid price,
 * a total summed from the supplier's detail price table, the expert's conclusion, the expert's
 * opinion, and a link that opens the bid files. refresh stores the project, rule, step and
 * operator, then init loads suppliers and their opening results, builds per-supplier evaluation
 * results, draws the table, and starts background workers that compute the totals. Each worker
 * writes its total into a synchronized map and, where no conclusion exists yet, sets one by
 * comparing the total with the quoted price. It then redraws the table on the UI thread. A header
 * link lets the operating expert ask to re-evaluate a finished step.
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.common.file.entity.BidFile;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.file.utils.ParsingXmlUtils;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.components.core.vo.BidPriceTable;
import com.gx.obe.components.core.vo.TableXML;
import com.gx.obe.evaluation.step.dialog.ApplyReEvaluationDialog;
import com.gx.obe.evaluation.step.shell.BidDocumentLoaderShell;
import com.gx.obe.evaluation.step.utils.ParsingBidPriceUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.editors.KTableCellEditorLink;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellBackgroundRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellEventActionRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellImageRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.LinkCellRenderer;
import de.kupzog.ktable.renderers.RowHeightRender;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class TotalPriceResultComposite extends Composite {
	
	/**
	 * Display texts for the conclusion column: accessment code "01" shows EVAL_ACCESSMENT_YES and
	 * "02" shows EVAL_ACCESSMENT_NO; any other value shows an empty cell.
	 */
	private String EVAL_ACCESSMENT_YES = "不否决";
	private String EVAL_ACCESSMENT_NO = "否决";
	/**
	 * Released in the dispose listener together with the worker pool and the document shell.
	 */
	private ImageResolver imageResolver = new ImageResolver();
	/**
	 * 招标信息Composite
	 */
	private Composite supplierComposite;
	/**
	 * Holds the step-status sentence that init builds from the step's status code.
	 */
	private Label messageLabet;
	/**
	 * init hides this link; it is shown only when the step status is "02" and the operator id
	 * equals the logged-in user's id.
	 */
	private ELink applyReEvaluation_link;
	/**
	 * Disposed and rebuilt on each refresh, so renderers always read the current supplierList.
	 */
	private KTable table;
	/**
	 * A single viewer window shared by all "view bid" clicks; it is created lazily and recreated
	 * after the user closes it.
	 */
	private BidDocumentLoaderShell documentLoaderShell;
	private SupplierService supplierService = new SupplierService();
	private ExpertEvaluationResultService expertEvaluationResultService;
	private SupplierOpeningResultService supplierOpeningResultService;//供应商报价结果业务
	private ExpertService expertService;
	
	private TenderProjectEntity tenderProjectEntity;
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	private EvaluationStep evaluationStep;
	private Expert CURRENT_EXPERT;
	private String OPERATOR_USER_ID;
	private String supplierName;
	private List<Supplier> supplierList;//供应商列表
	/**
	 * Keyed by supplier id. initEvaluationResult puts one entry for every supplier in
	 * supplierList, and the renderers and workers call get(...) without a null check, so that rule
	 * must hold.
	 */
	private Map<String,ExpertEvaluationResult> expertEvaluationResultMap;//专家评审结果
	/**
	 * Written by worker threads and read by the UI renderer, hence synchronized. A missing key
	 * means the total is not computed yet (or could not be), and the cell shows blank.
	 */
	private Map<String,BigDecimal> totalPriceMap;//合计报价
	/**
	 * Pool created by refreshTotalPrice; shutdownNow in the dispose listener interrupts running
	 * parses and drops queued ones.
	 */
	private ExecutorService executorService;
	/**
	 * The current expert's user id, used as the owner of results and for the re-evaluation step
	 * lookup.
	 */
	private String curUserId;
	/**申请复审业务*/
	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public TotalPriceResultComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(TotalPriceResultComposite.class);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		setLayout(gridLayout);
		
		// Cleans up the image resolver, the background pool and the viewer shell when this
		// composite goes away.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
				if (executorService != null){
					// Workers that are still queued never run after disposal, so they never touch
					// the disposed table.
					executorService.shutdownNow();
				}
				if (documentLoaderShell != null && !documentLoaderShell.isDisposed()){
					documentLoaderShell.dispose();
				}
			}
		});
		
		
		// Top strip: status message on the left, re-evaluation link on the right.
		Composite messageComposite = new Composite(this, SWT.NONE);
		messageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite_1 = new GridLayout(2, false);
		messageComposite.setLayout(gl_composite_1);
		
		messageLabet = new Label(messageComposite, SWT.WRAP);
		messageLabet.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		messageLabet.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		messageLabet.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		
		applyReEvaluation_link = new ELink(messageComposite, SWT.NONE);
		applyReEvaluation_link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		applyReEvaluation_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
		applyReEvaluation_link.setText(Messages.Button_appllyForBack);
		// Clicks are forwarded to applyReEvaluationAction, which itself checks that the link is
		// enabled.
		applyReEvaluation_link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				applyReEvaluationAction();
			}
		});
		
		// Outer composite with the border colour and 1-pixel margins, so the border colour shows
		// as a frame around the white supplier area.
		Composite composite = new Composite(this, SWT.NONE);
		composite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginHeight = 1;
		gl_composite.marginWidth = 1;
		composite.setLayout(gl_composite);
		
		supplierComposite = new Composite(composite, SWT.NONE);
		supplierComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		supplierComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_supplierComposite = new GridLayout(1, false);
		gl_supplierComposite.marginHeight = 0;
		gl_supplierComposite.marginWidth = 0;
		supplierComposite.setLayout(gl_supplierComposite);
		
		//专家业务
		this.expertService = new ExpertService();
		
	}

	/**
	 * Entry point after construction; nothing is loaded until this runs. Every call reloads all
	 * data, rebuilds the table and starts a new batch of total-price workers.
	 */
	public void refresh(TenderProjectEntity tenderProjectEntity,TenderProjectRuleEntity tenderProjectRuleEntity,EvaluationStep evaluationStep, String OPERATOR_USER_ID){
		
		this.tenderProjectEntity = tenderProjectEntity;
		// A null rule is replaced by an empty entity, so the later getPriceUnitUseDefault calls
		// have an object to call.
		this.tenderProjectRuleEntity = tenderProjectRuleEntity == null ? new TenderProjectRuleEntity() : tenderProjectRuleEntity;
		this.evaluationStep = evaluationStep;
		this.OPERATOR_USER_ID = OPERATOR_USER_ID;
		this.CURRENT_EXPERT = this.expertService.getEvaluationStepExpert(tenderProjectEntity.getId(), evaluationStep);
		// All later lookups and saved results use this expert's user id rather than
		// OPERATOR_USER_ID.
		this.curUserId = this.CURRENT_EXPERT.getUserId();
		
		//初始化界面
		init();
	}
	
	/**
	 * Order matters: the services must exist before the supplier list loads, and the maps must be
	 * created before refreshTenderInfo fills and reads them.
	 */
	private void init() {
		//相关业务初始化
		expertEvaluationResultService = new ExpertEvaluationResultService();//专家评审结果
		supplierOpeningResultService = new SupplierOpeningResultService();//供应商报价结果
		
		// The link text is formatted with the step name and stays hidden unless the status check
		// below shows it.
		applyReEvaluation_link.setText(MessageFormat.format(Messages.Button_appllyForBackFormat, evaluationStep.getStepName()));
		applyReEvaluation_link.setVisible(false);
		
		//文字提示
		supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		StringBuilder msg = new StringBuilder();
		// Status "02" gives the completed message, "01" the in-progress message, and anything
		// else, including null, the not-started message.
		if(evaluationStep.getStepStatus()!=null && evaluationStep.getStepStatus().equals("02")){
			msg.append(MessageFormat.format(Messages.Tips_progressComplate, evaluationStep.getStepName()));
			if(OPERATOR_USER_ID != null && OPERATOR_USER_ID.equals(Constants.USER.getId())){
				applyReEvaluation_link.setVisible(true);
			}
		}else if(evaluationStep.getStepStatus()!=null && evaluationStep.getStepStatus().equals("01")){
			msg.append(MessageFormat.format(Messages.Tips_progressIn, evaluationStep.getStepName()));
		}else{
			msg.append(MessageFormat.format(Messages.Tips_progressNotStart, evaluationStep.getStepName()));
		}
		
		messageLabet.setText(msg.toString());
		
		// Both maps are recreated on each refresh, so totals and results from a previous refresh
		// are discarded.
		expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>(); 
		totalPriceMap = Collections.synchronizedMap(new HashMap<String, BigDecimal>());
		
		refreshSupplierList();//刷新供应商数据
			
		refreshTenderInfo();//刷新界面显示
	}

	/** 刷新供应商列表 */
	private void refreshSupplierList() {
		// A null list from the service becomes an empty list, so the loops and the table model get
		// zero rows instead of failing.
		supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
		if(supplierList == null){
			supplierList = new ArrayList<Supplier>();
		}
		// Opening results with status "01" are matched to suppliers by supplier id. A supplier
		// with no match gets a new result carrying only the tender and supplier ids, so
		// getSupplierOpeningResult returns an object for every listed supplier.
		List<SupplierOpeningResult> supplierOpeningResultList  = supplierOpeningResultService.getSupplierOpeningResultListByTenderIdAndBidOpeningStatus(tenderProjectEntity.getId(),"01");
		for(Supplier supplier : supplierList){
			SupplierOpeningResult supplierOpeningResult = CollectionUtils.get(supplierOpeningResultList,item -> ObjectUtils.equals(item.getSupplierId(), supplier.getId()));
			if(supplierOpeningResult == null){
				supplierOpeningResult = new SupplierOpeningResult();
				supplierOpeningResult.setTenderId(tenderProjectEntity.getId());
				supplierOpeningResult.setSupplierId(supplier.getId());
			}
			supplier.setSupplierOpeningResult(supplierOpeningResult);//补充一个供应商开拆标结果属性
		}
	}

	/**
	 * Results are filled before the table is built because the renderers read
	 * expertEvaluationResultMap. Totals come last because their workers change those results and
	 * redraw the table.
	 */
	private void refreshTenderInfo() {

		initEvaluationResult();//初始化评审结果

		showAllSupplierList();//显示所有的供应商

		//统计合计报价
		refreshTotalPrice();//刷新合计报价
	}

	private void initEvaluationResult() {
		// Loads this expert's saved results for every supplier in the step. Suppliers with no
		// saved result get a blank one for the same tender, step and user, so accessment starts
		// null and the worker may set it automatically.
		List<ExpertEvaluationResult> resultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(tenderProjectEntity.getId(), evaluationStep.getId(), curUserId);
		//循环，补充没有评审结果的供应商
		for(Supplier supplier : supplierList){
			ExpertEvaluationResult expertEvaluationResult = CollectionUtils.get(resultList, item -> ObjectUtils.equals(item.getSupplierId(), supplier.getId()));
			if(expertEvaluationResult==null){
				expertEvaluationResult = new ExpertEvaluationResult();
				expertEvaluationResult.setTenderId(tenderProjectEntity.getId());
				expertEvaluationResult.setStepId(evaluationStep.getId());
				expertEvaluationResult.setUserId(curUserId);
				expertEvaluationResult.setSupplierId(supplier.getId());
			}
			
			expertEvaluationResultMap.put(supplier.getId(), expertEvaluationResult);
		}
	}

	/**
	 * 显示所有的供应商	
	 */
	private void showAllSupplierList(){
		// A previous table is disposed so repeated refreshes do not stack tables inside
		// supplierComposite.
		if (table !=null && !table.isDisposed()) {
			table.dispose();
		}
		table = new KTable(this.supplierComposite, 1073940224);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		//设置表格参数
		final int INDEX_COL = 0;
		final int SUPPLIER_NAME_COL = 1;
		final int BID_PRICE_COL = 2;
		final int TOTAL_PRICE_COL = 3;
		final int IS_ACCESSMENT_COL = 4;
		final int EVALUATION_OPINION_COL = 5;
		final int SEE_BID_FILE_COL = 6;
		// The model gets supplierList.size() and 7, which matches the seven column constants; the
		// renderers treat row 0 as the header, so table row r shows supplier r-1.
		final CommonKtableCModel tableCModel = new CommonKtableCModel(table, 1, 0, supplierList.size(), 7);
		table.setModel(tableCModel);
		tableCModel.setRowHeightRender(new RowHeightRender(){
			@Override
			public int receiveRowHeight(int row) {
				return Constants.ROW_HIGHT;//设置行高
			}
		});
		

		//设置列的宽度
		tableCModel.setColumnWidth(INDEX_COL, 10);
		tableCModel.setColumnMaxWidth(INDEX_COL, 80);
		tableCModel.setColumnWidth(SUPPLIER_NAME_COL, 250);
		tableCModel.setColumnWidth(BID_PRICE_COL, 100);
		tableCModel.setColumnWidth(TOTAL_PRICE_COL, 100);
		tableCModel.setColumnWidth(IS_ACCESSMENT_COL, 50);
		tableCModel.setColumnWidth(EVALUATION_OPINION_COL, 250);
		tableCModel.setColumnWidth(SEE_BID_FILE_COL, 50);
		
		//列标准值
		tableCModel.setCellContentRender(new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				// Header row: column titles, with the supplier column title taken from the I18N
				// label loaded in init.
				if (row == 0) {
					//列属性
					switch (col) {
					case INDEX_COL:
						return Messages.Num;
					case SUPPLIER_NAME_COL:
						return supplierName;
					case BID_PRICE_COL:
						return Messages.BidPrice;
					case TOTAL_PRICE_COL:
						return "合量报价";
					case IS_ACCESSMENT_COL:
						return "评审结论";
					case EVALUATION_OPINION_COL:
						return Messages.Title_evaluationOpinion;
					case SEE_BID_FILE_COL:
						return "操作";
					default:
						break;
					}

				} else {
					// Data rows are offset by the header, e.g. row 3 is supplierList index 2 and
					// shows 3 in the number column.
					int supplierIndex = row - 1;
					Supplier supplier = supplierList.get(supplierIndex);
					SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
					switch (col) {
					case INDEX_COL: {
						return row;
					}
					case SUPPLIER_NAME_COL:
						return supplier.getSupplierName();
					case BID_PRICE_COL: {
						//标书总价
						if(supplierOpeningResult == null){
							return "";
						}
						return supplierOpeningResult.getBidPriceWithUnit(tenderProjectRuleEntity.getPriceUnitUseDefault());
					}
					case TOTAL_PRICE_COL:{
						//合量报价
						if(totalPriceMap.containsKey(supplier.getId())){
							String priceUintCN = tenderProjectRuleEntity.getPriceUnitUseDefault();
							if(supplierOpeningResult != null){
								priceUintCN = supplierOpeningResult.getPriceUnitCN(tenderProjectRuleEntity.getPriceUnitUseDefault());
							}
							return MoneyUtils.getMoneyFormatByUnit(totalPriceMap.get(supplier.getId()),priceUintCN).concat(priceUintCN);
						}
						return "";
					}
					case IS_ACCESSMENT_COL:{
						// Reads the possibly auto-set conclusion, so a worker's setAccessment
						// followed by its redraw changes this cell.
						String accessment = expertEvaluationResultMap.get(supplier.getId()).getAccessment();
						if(accessment != null){
							if(accessment.equals("01")){
								return EVAL_ACCESSMENT_YES;
							}else if(accessment.equals("02")){
								return EVAL_ACCESSMENT_NO;
							}
						}
						return "";
					}
					case EVALUATION_OPINION_COL:{
						String supplierOpinion = expertEvaluationResultMap.get(supplier.getId()).getSupplierOpinion();
						if(supplierOpinion == null){
							return "";
						}
						return supplierOpinion;
					}
					case SEE_BID_FILE_COL:
						return "查看标书";
					}
				}
				return "";
			}

		});

		//列文字公用渲染
		final FixedWrapCellRenderer fixedWrapCellRenderer = new FixedWrapCellRenderer();
		final TextWrapCellRenderer textWrapCellRenderer =  new TextWrapCellRenderer();
		final LinkCellRenderer linkCellRenderer =new LinkCellRenderer();
		// Fixed cells use the wrapping header renderer, the file column uses the link renderer,
		// and every other cell uses the wrapping text renderer; fonts are reset on each call
		// because the renderer instances are shared.
		tableCModel.setCellRender(new CellRender() {
			@Override
			public Object receiveCellRender(int row, int col) {
				if(tableCModel.isFixedCell(col, row)) {
					fixedWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑", 9, 0));
					return fixedWrapCellRenderer;
				}else if(col == SEE_BID_FILE_COL){
					return linkCellRenderer;
				}
				
				textWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑", 9, 0));
				return textWrapCellRenderer; 
			}
		});

		tableCModel.setCellEditorRender(new  CellEditorRender() {

			@Override
			public Object receiveCellEditor(int row, int col) {

				// Only data cells in the file column get an editor; the editor is a link whose
				// action opens the supplier's bid price files.
				if (row > 0) {
					switch (col) {
					case SEE_BID_FILE_COL:{
						int supplierIndex = row - 1;
						final Supplier supplier = supplierList.get(supplierIndex);
						return new KTableCellEditorLink(table, new CellEventActionRender() {
							
							@Override
							public void receiveAction(int row, int col) {
								// The file list is fetched on every click, so files for the
								// clicked supplier are always shown even when the viewer is
								// already open for another supplier.
								List<BidFile> fileList = BidFile.getBidPriceFileList(tenderProjectEntity.getId(), supplier.getId());
								// The viewer is opened only when it does not exist or was closed;
								// otherwise the open window is reused and just given the new file
								// list.
								if(documentLoaderShell==null || documentLoaderShell.isDisposed()){
									documentLoaderShell = new BidDocumentLoaderShell(getShell());
									documentLoaderShell.setSize(900, 600);
									documentLoaderShell.open();
								}
								documentLoaderShell.refresh(fileList);
							}
						});
					}
					default:
						break;
					}
				}
				return null;
			}
		});
		
		//设置图片
		final Image attachmentsImage = ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/attachments.png");
		// Only data cells in the file column show the attachment icon.
		tableCModel.setCellImageRender(new CellImageRender(){

			@Override
			public Image receiveCellImage(int row, int col) {
				if(row>0){
					switch(col){
					case SEE_BID_FILE_COL:{
						return attachmentsImage;
					}
					default:
						break;
					}
				}
				return null;
			}
		});

		//设置文字对齐方式
		tableCModel.setCellAlignmentRender(new CellAlignmentRender(){
			@Override
			public int receiveCellAlignment(int row, int col) {
				if(row>0){
					switch(col){
					case SUPPLIER_NAME_COL:
						return 49;
					case BID_PRICE_COL:
						return 52;
					case TOTAL_PRICE_COL:
						return 52;
					case EVALUATION_OPINION_COL:
						return 49;
					default:
						break;
					}
				}
				return 55;
			}
			
		});
		
		//设置文字前景渲染器
		tableCModel.setCellForegroundRender(new CellForegroundRender(){
			@Override
			public Color receiveCellForeground(int row, int col) {
				if(row > 0){
					switch (col) {
					// Conclusion colours follow the same codes as the text: "01" dark green, "02"
					// red, and an empty or other value leaves the default colour.
					case IS_ACCESSMENT_COL:{
						int supplierIndex = row - 1;
						Supplier supplier = supplierList.get(supplierIndex);
						String accessment = expertEvaluationResultMap.get(supplier.getId()).getAccessment();
						if(StringUtils.isNotEmpty(accessment)){
							if(accessment.equals("01")){
								return SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
							}else if(accessment.equals("02")){
								return SWTResourceManager.getColor(SWT.COLOR_RED);
							}
						}
						return null;
					}
					
					case SEE_BID_FILE_COL:{
						return ColorConstants.SKIN_BG;
					}
					
					default:
						return null;
					}
				}
				return null;
			}
			
		});

		//设置背景颜色
		tableCModel.setCellBackgroundRender(new CellBackgroundRender(){
			@Override
			public Color receiveCellBackground(int row, int col) {
				return SWTResourceManager.getColor(SWT.COLOR_WHITE);
			}
		});

		// The new table was added to supplierComposite after it was laid out, so it must be laid
		// out again to become visible.
		supplierComposite.layout();
	}
	
	/**
	 * 刷新合计报价
	 */
	private void refreshTotalPrice(){
		// Runs nothing for an empty supplier list, so no pool is created in that case.
		if(supplierList != null && supplierList.size()>0 ){
			// Pool size is the supplier count capped at 5: 3 suppliers get 3 threads, while 8
			// suppliers get 5 threads with 3 tasks queued.
			executorService = Executors.newFixedThreadPool(supplierList.size()>5?5:supplierList.size());
			for(final Supplier supplier : supplierList){
				executorService.submit(new Runnable(){
					@Override
					public void run() {
						//解析该供应商保存的报价表格
						BidPriceTable bidPriceTable = ParsingBidPriceUtils.parsintBidPriceTable(tenderProjectEntity.getId(), supplier.getId());
						// With no saved price table or no readable detail table, the worker stops:
						// no total is stored, the cell stays blank and the conclusion is left as
						// it was.
						if(bidPriceTable == null){return ;}
						//解析详表数据
						TableXML detailTable = ParsingXmlUtils.parsingTableXML(FileConstants.getBidFilePath(supplier.getTenderId(), supplier.getId()).concat(bidPriceTable.getDetailFileName()));//获取详表

						if(detailTable == null){return ;}
						//统计合计报价
						BigDecimal totalPrice = getTotalPrice(supplier, detailTable);
						// The total is stored before the comparison, so it appears at the next
						// redraw even though the conclusion step follows.
						totalPriceMap.put(supplier.getId(), totalPrice);

						//解析合计报价表，和报价只对比，如果一致就已经通过了否决检查，否则就自动勾选否决。
						SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
						BigDecimal bidPrice = null;
						if(supplierOpeningResult != null){
							bidPrice = supplierOpeningResult.getBidPrice();
						}

						//对比报价和合计
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
						// An existing conclusion, saved or already set, is never overwritten; only
						// blank results get an automatic one.
						if(expertEvaluationResult.getAccessment()==null){
							// compareTo ignores scale, so a bid of 100.0 and a total of 100.00
							// match and give "01". A missing bid price or any difference gives
							// "02".
							if(bidPrice!=null && bidPrice.compareTo(totalPrice) == 0){
								expertEvaluationResult.setAccessment("01");
							}else{
								expertEvaluationResult.setAccessment("02");
							}
						}

						// KTable must be redrawn on the UI thread. syncExec blocks this worker
						// until the redraw runs, and the disposed check covers a table replaced or
						// closed meanwhile.
						Display.getDefault().syncExec(new Runnable(){
							@Override
							public void run() {
								if(!table.isDisposed()){
									table.redraw();//重新刷新表格
								}
							}
						});

					}
				});
			}
		}
	}

	/**
	 * 解析并且统计合计金额
	 * @param supplier
	 * @param detailTable
	 * @return
	 */
	private BigDecimal getTotalPrice(Supplier supplier, TableXML detailTable) {
		// Sums, over the detail table's counted body rows, the amount in the column whose header
		// cell is typed "price".
		BigDecimal totalPrice = BigDecimal.ZERO;
		int priceIndex = 0;//金额，的index 
		// Every head row is scanned, and the last cell typed "price" wins. If no cell is typed
		// "price", the index stays 0 and the first column is summed.
		for(TableXML.Tr tr : detailTable.getHeadList()){
			TableXML.Tr.Td[] tds = tr.getTds();
			if(tds==null || tds.length==0){
				continue;
			}
			for(int i=0;i<tds.length;i++){
				if("price".equals(tds[i].getColType())){
					priceIndex=i;
				}
			}
		}
		for(TableXML.Tr tr : detailTable.getBodyList()){
			// Only rows flagged as counted add to the total; other body rows and rows without
			// cells are skipped.
			if(!tr.isCount()){
				continue;
			}
			TableXML.Tr.Td[] tds = tr.getTds();
			if(tds==null || tds.length==0){
				continue;
			}
			SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
			// The amount text is parsed in the supplier's price unit, falling back to the rule's
			// default unit, matching the unit used to display the total.
			String priceUint = tenderProjectRuleEntity.getPriceUnitUseDefault();
			if(supplierOpeningResult != null){
				priceUint = supplierOpeningResult.getPriceUnitCN(priceUint);
			}
			// Each counted row adds its parsed amount; for example, rows holding 200 and 300 in
			// the price column give 500.
			totalPrice = BigDecimalUtils.add(totalPrice, MoneyUtils.getMoneyFromText(tr.getTds()[priceIndex].getContent(),priceUint)); 
		}
		return totalPrice;
	}
	
	/**
	 * 申请复审
	 */
	private void applyReEvaluationAction(){
		// Does nothing while the link is disabled or when no step record exists for this expert,
		// step and tender; otherwise it opens the re-evaluation dialog for that record.
		if(applyReEvaluation_link.getEnabled()){
			ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId(), curUserId);
			if(expertEvaluationStep != null){
				ApplyReEvaluationDialog applyReEvaluationDialog = new ApplyReEvaluationDialog(this.getShell(), evaluationStep, expertEvaluationStep);
				applyReEvaluationDialog.open();
			}
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
