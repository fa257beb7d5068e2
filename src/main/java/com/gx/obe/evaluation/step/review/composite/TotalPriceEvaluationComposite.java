/*
 * Presents one review step in which the current expert compares each supplier's declared bid price
 * with a total computed from that supplier's own price detail file, and then records a conclusion
 * per supplier. refreshTenderInfo loads suppliers, opening results and stored results into
 * supplierList and expertEvaluationResultMap, and then rebuilds the KTable. It then starts a small
 * thread pool that fills totalPriceMap and presets any unset conclusion. The table's renderers
 * read those three shared structures on every paint. Selecting a supplier row shows its parsed
 * price table in a Grid, and selecting a Grid row with a sub-table shows that sub-table in a
 * draggable overlay. Save and submit pass the result map and supplier list to
 * ExpertEvaluationStepService.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.action.bean.Action;
import com.gx.obe.common.file.entity.BidFile;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.file.utils.ParsingXmlUtils;
import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.components.core.vo.BidPriceTable;
import com.gx.obe.components.core.vo.TableXML;
import com.gx.obe.evaluation.step.dialog.EvaluationOpinionDialog;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.shell.BidDocumentLoaderShell;
import com.gx.obe.evaluation.step.utils.ParsingBidPriceUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierEvaluationResult;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.SupplierEvaluationResultService;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.gx.utils.ActionLogUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.editors.KTableCellEditorGRadio;
import de.kupzog.ktable.editors.KTableCellEditorLink;
import de.kupzog.ktable.editors.KTableCellEditorMultilineWrapText;
import de.kupzog.ktable.editors.KTableCellEditorText;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellBackgroundRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.MouseDragCompositeListener;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.ELabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * 合量报价评审
 *
 */
public class TotalPriceEvaluationComposite extends Composite {
	
	/**
	 * Display texts for the two conclusion codes: the renderers and the radio editor map code "01"
	 * to this text and "02" to the next one.
	 */
	private String EVAL_ACCESSMENT_YES = Messages.Qualified;
	private String EVAL_ACCESSMENT_NO = Messages.Unqualified;
	
	/**
	 * The left strip is disposed in init when the parent carries "hideLeft" data, so code after
	 * init must not rely on it.
	 */
	private Composite left_tool_composite;
	/**
	 * subBidPriceComposite and bidPriceComposite are overlapping siblings inside composite's
	 * FormLayout, and calls to moveAbove choose which one is visible on top.
	 */
	private Composite composite,supplierComposite,bidPriceComposite,
		bidPriceTableComposite,subBidPriceComposite,subBidPriceTableComposite,button_composite;
	private KTable table;
	private Grid bidPriceGrid;
	private Grid subBidPriceGrid;
	private Label bidPriceTitleLabel;
	private EButton init_default_btn,save_result_btn,submit_result_btn;
	/**
	 * Created on the first click of a "view" link and reused by later clicks while it is open; the
	 * dispose listener closes it together with this panel.
	 */
	private BidDocumentLoaderShell documentLoaderShell;//投标供应商文件查看页面
	private ExpertEvaluationListener expertEvaluationListener;
	
	private EvaluationStepService evaluationStepService = new EvaluationStepService();// 评审步骤Service
	private ExpertEvaluationStepService expertEvaluationStepService;//专家评审Service
	private ExpertEvaluationResultService expertEvaluationResultService;//专家步骤评审结果Service
	private SupplierOpeningResultService supplierOpeningResultService;
	private SupplierEvaluationResultService supplierEvaluationResultService;//供应商评审结果Service
	private SupplierService supplierService = new SupplierService();
	private ExpertService expertService;
	
	private TenderProjectEntity tenderProjectEntity;//标段信息Entity
	private EvaluationStep evaluationStep;//评审步骤
	private TenderProjectRuleEntity tenderProjectRuleEntity;//当前标段项目规则
	
	/**
	 * Resolved once in init from the project id and the step; its user id goes into every result
	 * lookup, new result and save or submit call.
	 */
	private Expert CURRENT_EXPERT;
	
	/**
	 * Only whether this is null matters: any non-null value makes init dispose the left tool
	 * strip.
	 */
	private Object hideLeft;
	private String supplierName;
	/**
	 * Table row r (r >= 1) shows supplierList.get(r - 1); the list is replaced on every refresh
	 * and then the table is rebuilt to match it.
	 */
	private List<Supplier> supplierList;
	private Supplier curSupplier;
	/**
	 * Keyed by supplier id. initEvaluationResult puts an entry for every listed supplier, and the
	 * renderers call get(...).getAccessment() directly on that basis.
	 */
	private Map<String, ExpertEvaluationResult> expertEvaluationResultMap;//专家当前步骤中所有供应商评审结果
	/**
	 * Wrapped as synchronized because pool threads put totals while the UI thread reads them. A
	 * supplier whose price files fail to parse gets no key, and its cell stays blank.
	 */
	private Map<String, BigDecimal> totalPriceMap;//合量报价统计
	/**
	 * Replaced on each refreshTotalPrice after the previous pool is stopped with shutdownNow; the
	 * dispose listener stops the current one.
	 */
	private ExecutorService executorService;//统计合量报价线程
	
	/**
	 * Read once in init from the step parameter ALLOW_EDIT_PRICE; it decides whether the bid price
	 * cells get a text editor and an edit icon.
	 */
	private boolean isAllowEditPrice;//是否允许修改报价信息
	
	/**
	 * the constructor
	 * @param parent
	 * @param action
	 * @param style
	 * @wbp.parser.constructor
	 */
	public TotalPriceEvaluationComposite(final Composite parent,Action action, int style) {
		super(parent, style);
		
		// Stops pending total-price tasks and closes the file viewer shell when the panel goes
		// away, so neither keeps working against disposed widgets.
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if(executorService != null)
					executorService.shutdownNow();
				if(documentLoaderShell != null && !documentLoaderShell.isDisposed())
					documentLoaderShell.dispose();
			}
		});
		
		this.tenderProjectEntity = action.getTenderProject();
		// The parent must carry "evaluationStep" data before construction, because init and every
		// service call below use this step.
		this.evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		// Falls back to an empty rule entity so later calls such as getPriceUnitUseDefault and
		// getOrderReview always have an object to call.
		this.tenderProjectRuleEntity = action.getTenderProjectRule() == null ? new TenderProjectRuleEntity() : action.getTenderProjectRule();
		this.hideLeft = parent.getData("hideLeft");
		
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setBackgroundMode(SWT.INHERIT_FORCE);
		// Two columns: the narrow left tool strip and the right content area that takes the
		// remaining width.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		left_tool_composite = new Composite(this, SWT.NONE);
		left_tool_composite.setBackground(EvalLeftButton.BG);
		left_tool_composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		GridLayout gl_left_tool_composite = new GridLayout(1, false);
		left_tool_composite.setLayout(gl_left_tool_composite);
		
		// Back only notifies the registered listener through goBackAction; nothing is saved.
		EvalLeftButton goto_back = new EvalLeftButton(left_tool_composite, 2);
		goto_back.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		goto_back.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/back.png"));
		goto_back.setToolTipText(Messages.Button_return);
		goto_back.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				goBackAction();
			}
		});
		// Refresh reloads everything from the services, so any unsaved edits to conclusions are
		// replaced by stored or freshly computed values.
		final EvalLeftButton refresh_evaluation = new EvalLeftButton(left_tool_composite, 2);//刷新
		refresh_evaluation.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		refresh_evaluation.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/refresh.png"));
		refresh_evaluation.setToolTipText(Messages.Button_refresh);
		refresh_evaluation.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				refreshTenderInfo();
			}
		});
		
		Composite right_composite = new Composite(this, SWT.NONE);
		right_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_right_composite = new GridLayout(1, false);
		gl_right_composite.verticalSpacing = 0;
		gl_right_composite.marginHeight = 0;
		gl_right_composite.marginWidth = 0;
		gl_right_composite.horizontalSpacing = 0;
		right_composite.setLayout(gl_right_composite);
		
		// A one-pixel margin over the border color draws a thin frame around the white content
		// composite.
		Composite composite_1 = new Composite(right_composite,SWT.NONE);
		composite_1.setBackground(ColorConstants.BORDER_LINE_COLOR);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_composite_1 = new GridLayout(1, false);
		gl_composite_1.marginHeight = 1;
		gl_composite_1.marginWidth = 1;
		composite_1.setLayout(gl_composite_1);
		
		composite = new Composite(composite_1,SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// FormLayout lets the two children below overlap; their stacking order, not their
		// position, decides which one the user sees.
		composite.setLayout(new FormLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// The overlay covers the top half vertically and the band from 30% to 90% horizontally; it
		// is visible only after selectionBidPriceAction moves it above bidPriceComposite.
		subBidPriceComposite = new Composite(composite,SWT.NONE);
		FormData fd_subBidPriceComposite = new FormData();
		fd_subBidPriceComposite.bottom = new FormAttachment(50);
		fd_subBidPriceComposite.right = new FormAttachment(90);
		fd_subBidPriceComposite.top = new FormAttachment(0);
		fd_subBidPriceComposite.left = new FormAttachment(30);
		subBidPriceComposite.setLayoutData(fd_subBidPriceComposite);
		subBidPriceComposite.setBackground(ColorConstants.SKIN_BG);
		
		GridLayout gl_subBidPriceComposite = new GridLayout(1, false);
		gl_subBidPriceComposite.verticalSpacing = 1;
		gl_subBidPriceComposite.marginHeight = 1;
		gl_subBidPriceComposite.marginWidth = 1;
		subBidPriceComposite.setLayout(gl_subBidPriceComposite);
		
		Composite bidPriceTitleComposite = new Composite(subBidPriceComposite,SWT.NONE);
		GridLayout gl_bidPriceTitleComposite = new GridLayout(2, false);
		gl_bidPriceTitleComposite.marginHeight = 0;
		bidPriceTitleComposite.setLayout(gl_bidPriceTitleComposite);
		bidPriceTitleComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Text is set in selectionBidPriceAction. In init the label also becomes the drag handle
		// that moves the whole overlay.
		bidPriceTitleLabel = new Label(bidPriceTitleComposite,SWT.NONE);
		bidPriceTitleLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		bidPriceTitleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Closing only puts the main panel back on top; the sub-table Grid stays until the next
		// selection disposes it.
		ELabel close_btn = new ELabel(bidPriceTitleComposite,2);
		close_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/close.png"));
		close_btn.setMargins(5, 5, 5, 5);
		close_btn.setActiveColor(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		close_btn.setAlpha(10);
		close_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				closeAction();
			}
		});
		
		subBidPriceTableComposite = new Composite(subBidPriceComposite,SWT.NONE);
		subBidPriceTableComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_subBidPriceTableComposite = new GridLayout(1, false);
		gl_subBidPriceTableComposite.marginHeight = 0;
		gl_subBidPriceTableComposite.marginWidth = 0;
		subBidPriceTableComposite.setLayout(gl_subBidPriceTableComposite);
		subBidPriceTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		
		// Attached to all four edges, so it fills the area; it stacks the supplier table above the
		// price detail Grid.
		bidPriceComposite = new Composite(composite,SWT.NONE);
		FormData fd_bidPriceComposite = new FormData();
		fd_bidPriceComposite.bottom = new FormAttachment(100);
		fd_bidPriceComposite.right = new FormAttachment(100);
		fd_bidPriceComposite.top = new FormAttachment(0);
		fd_bidPriceComposite.left = new FormAttachment(0);
		bidPriceComposite.setLayoutData(fd_bidPriceComposite);
		GridLayout gl_bidPriceComposite = new GridLayout(1, true);
		gl_bidPriceComposite.verticalSpacing = 0;
		gl_bidPriceComposite.horizontalSpacing = 0;
		gl_bidPriceComposite.marginHeight = 0;
		gl_bidPriceComposite.marginWidth = 0;
		bidPriceComposite.setLayout(gl_bidPriceComposite);
		
		supplierComposite = new Composite(bidPriceComposite, SWT.NONE);
		GridLayout gl_supplierComposite = new GridLayout(1, false);
		gl_supplierComposite.marginHeight = 0;
		gl_supplierComposite.marginWidth = 0;
		supplierComposite.setLayout(gl_supplierComposite);
		GridData gd_supplierComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// The supplier table and the price Grid both request 300 pixels and both grab extra space,
		// so they share the height roughly evenly.
		gd_supplierComposite.heightHint = 300;
		supplierComposite.setLayoutData(gd_supplierComposite);
		
		bidPriceTableComposite = new Composite(bidPriceComposite, SWT.NONE);
		GridData gd_bidPriceTableComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_bidPriceTableComposite.heightHint = 300;
		bidPriceTableComposite.setLayoutData(gd_bidPriceTableComposite);
		GridLayout gl_bidPriceTableComposite = new GridLayout(1, false);
		gl_bidPriceTableComposite.marginHeight = 0;
		gl_bidPriceTableComposite.marginWidth = 0;
		bidPriceTableComposite.setLayout(gl_bidPriceTableComposite);
		
		// Three columns for the three action buttons; setButtonStatus enables or disables every
		// EButton placed here.
		button_composite = new Composite(right_composite, SWT.NONE);
		button_composite.setLayout(new GridLayout(3, false));
		button_composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Quick review fills in only results that have no conclusion yet (see initDefaultAction).
		init_default_btn = new EButton(button_composite, SWT.WRAP);//快捷评审
		init_default_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		init_default_btn.setText(Messages.Button_quickEvaluation);
		init_default_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/select_all.png"));
		GridData gd_init_default_btn = new GridData(SWT.END, SWT.CENTER, true, false, 1, 1);
		gd_init_default_btn.widthHint = 200;
		gd_init_default_btn.heightHint = 35;
		init_default_btn.setLayoutData(gd_init_default_btn);
		init_default_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				initDefaultAction();
			}
		});
		
		save_result_btn = new EButton(button_composite, SWT.CHECK);//保存评审结果
		save_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		save_result_btn.setText(Messages.Button_saveEvaluationResult);
		save_result_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/save.png"));
		GridData gd_save_result_btn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_save_result_btn.widthHint = 200;
		gd_save_result_btn.heightHint = 35;
		save_result_btn.setLayoutData(gd_save_result_btn);
		save_result_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveEvaluationResultAction();
			}
		});
		
		submit_result_btn = new EButton(button_composite, SWT.CHECK);//提交评审结果
		submit_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		submit_result_btn.setText(Messages.Button_submitEvaluationResult);
		submit_result_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/submit.png"));
		GridData gd_submit_result_btn = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_submit_result_btn.widthHint = 200;
		gd_submit_result_btn.heightHint = 35;
		submit_result_btn.setLayoutData(gd_submit_result_btn);
		submit_result_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				submitEvaluationResultAction();
			}
		});
		
		// Runs after all widgets exist, because init disposes the left strip, attaches drag
		// listeners to the title label and ends by building the table through refreshTenderInfo.
		init();
	}
	
	private void init(){
		expertEvaluationResultService = new ExpertEvaluationResultService();// 专家步骤评审Service
		expertEvaluationStepService = new ExpertEvaluationStepService();//专家评审Service
		supplierOpeningResultService = new SupplierOpeningResultService();
		expertService = new ExpertService();
		
		// Disposed here rather than left unbuilt, so the constructor's layout code stays the same
		// in both cases.
		if(hideLeft != null)
			left_tool_composite.dispose();
		
		// Every later result lookup and save depends on this expert, so it is resolved before any
		// data is loaded.
		CURRENT_EXPERT = expertService.getEvaluationStepExpert(tenderProjectEntity.getId(),evaluationStep);
		
		// A single listener handles down, move and up on the title label and moves
		// subBidPriceComposite, letting the user drag the overlay away from the table.
		MouseDragCompositeListener mouseDragListener = new MouseDragCompositeListener(subBidPriceComposite);
		bidPriceTitleLabel.addListener(SWT.MouseUp, mouseDragListener);
		bidPriceTitleLabel.addListener(SWT.MouseMove, mouseDragListener);
		bidPriceTitleLabel.addListener(SWT.MouseDown, mouseDragListener);
		
		// Writes a server log entry for entering the step, built from the step name and the
		// logged-in user's name.
		ActionLogUtils.addServerLog(tenderProjectEntity.getId(), new StringBuilder("进入").append(evaluationStep.getStepName()).toString(), Constants.USER.getUserName());
		// Updates the current expert's status for this step when the panel opens, before the
		// suppliers and results are loaded.
		expertEvaluationStepService.updateExpertEvaluationStatus("01", tenderProjectEntity.getId(), evaluationStep, CURRENT_EXPERT.getUserId());
		
		// Term for the bidder type of this tender, used in the table header and in the
		// confirmation and warning messages.
		supplierName = I18N.getString("supplierName",tenderProjectEntity.getTenderType());
		
		isAllowEditPrice = (Boolean) evaluationStep.getEvaluationParamByKey("ALLOW_EDIT_PRICE", Boolean.class);
		
		// Both maps must exist before refreshTenderInfo, which fills them; totalPriceMap is
		// synchronized for the pool threads.
		expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();
		totalPriceMap = Collections.synchronizedMap(new HashMap<String, BigDecimal>());
		refreshTenderInfo();
	}
	
	/**
	 * Gives each supplier an opening result: the stored one whose supplierId matches, or a blank
	 * one carrying only the tender and supplier ids. Later code reads bid prices and units from
	 * this result, and price edits write back into it.
	 */
	private void refreshSupplierList(){
		//供应商列表
		supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
		// A null list from the service becomes empty; refreshTotalPrice then returns early and the
		// table has only its header row.
		if(supplierList == null)
			supplierList = new ArrayList<Supplier>();
		
		// Fetched once for the whole tender and then matched to each supplier in memory by
		// supplier id.
		List<SupplierOpeningResult> supplierOpeningResultList = supplierOpeningResultService.getSupplierOpeningResultListByTenderIdAndBidOpeningStatus(tenderProjectEntity.getId(),"01");
		SupplierOpeningResult supplierOpeningResult;
		for (Supplier supplier : supplierList) {
			supplierOpeningResult = (SupplierOpeningResult) CollectionUtils.get(supplierOpeningResultList, o -> ObjectUtils.equals(((SupplierOpeningResult) o).getSupplierId(), supplier.getId()));
			if(supplierOpeningResult == null){
				supplierOpeningResult = new SupplierOpeningResult();
				supplierOpeningResult.setTenderId(tenderProjectEntity.getId());
				supplierOpeningResult.setSupplierId(supplier.getId());
			}
			supplier.setSupplierOpeningResult(supplierOpeningResult);
		}
		
	}
	
	/**
	 * Order matters: the supplier list must exist before results are matched to it, the table
	 * renderers read both, and the total-price tasks read opening results and results. The
	 * unfinished filter step is re-queried first so that submit sees the state from the latest
	 * refresh.
	 */
	private void refreshTenderInfo(){
		
		getNoComplateFilterStep();
		
		refreshSupplierList();
		
		initEvaluationResult();
		
		showAllSupplierList();
		
		refreshTotalPrice();
	}
	
	/**
	 * 初始化评审结果
	 */
	private void initEvaluationResult(){
		// Created lazily on the first refresh and reused after that.
		if(supplierEvaluationResultService == null)
			supplierEvaluationResultService = new SupplierEvaluationResultService();// 供应商评审结果Service
		List<SupplierEvaluationResult> supplierEvaluationResultList = supplierEvaluationResultService.getSupplierEvaluationResultListByTenderId(tenderProjectEntity.getId());
		
		List<ExpertEvaluationResult> resultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId());
		SupplierEvaluationResult supplierEvaluationResult;
		ExpertEvaluationResult expertEvaluationResult;
		for (Supplier supplier : supplierList) {
			//供应商评审结果
			supplierEvaluationResult = (SupplierEvaluationResult) CollectionUtils.get(supplierEvaluationResultList, o -> ObjectUtils.equals(((SupplierEvaluationResult) o).getSupplierId(), supplier.getId()));
			if(supplierEvaluationResult == null){
				supplierEvaluationResult = new SupplierEvaluationResult();
				supplierEvaluationResult.setTenderId(tenderProjectEntity.getId());
				supplierEvaluationResult.setSupplierId(supplier.getId());
			}
			supplier.setSupplierEvaluationResult(supplierEvaluationResult);
			
			//专家评审结果
			expertEvaluationResult = (ExpertEvaluationResult) CollectionUtils.get(resultList, o -> ObjectUtils.equals(((ExpertEvaluationResult) o).getSupplierId(), supplier.getId()));
			if(expertEvaluationResult == null){
				expertEvaluationResult = new ExpertEvaluationResult();
				expertEvaluationResult.setId(UuidUtils.getUUID());
				expertEvaluationResult.setTenderId(tenderProjectEntity.getId());
				expertEvaluationResult.setStepId(evaluationStep.getId());
				expertEvaluationResult.setUserId(CURRENT_EXPERT.getUserId());
				expertEvaluationResult.setSupplierId(supplier.getId());
			}
			// put replaces the previous entry for the same supplier id, so a refresh discards
			// unsaved in-memory conclusions and opinions for listed suppliers.
			expertEvaluationResultMap.put(supplier.getId(), expertEvaluationResult);
		}
	}
	
	/**
	 * Rebuilds the supplier table from scratch on each refresh, disposing the old KTable so only
	 * one exists in supplierComposite.
	 */
	private void showAllSupplierList(){
		if(table != null && !table.isDisposed())
			table.dispose();
		//供应商列表table
		table = new KTable(supplierComposite, 1073940224);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Row 0 is the header and is ignored; data row r selects supplierList.get(r - 1) and shows
		// that supplier's price table.
		table.addCellSelectionListener(new KTableCellSelectionAdapter() {
			@Override
			public void cellSelected(int col, int row, int statemask) {
				if(row != 0){
					int supplierIndex = row - 1;
					curSupplier = supplierList.get(supplierIndex);
					selectionSupplierAction();
				}
			}
		});
		
		final CommonKtableCModel tableCModel = new CommonKtableCModel(table,1,0,supplierList.size(),6);
		table.setModel(tableCModel);
		/** 设置默认选中 */
		table.setSelection(1, 1, true);
		tableCModel.setRowHeightRender(new RowHeightRender() {
			@Override
			public int receiveRowHeight(int row) {
				return Constants.ROW_HIGHT;
			}
		});
		
		// Column positions shared by every renderer below; the cell renderer also hard-codes
		// column 5 for the link, so moving seeBidFileCol means changing both places.
		final int indexCol = 0;
		final int supplierNameCol = 1;
		final int bidPriceCol = 2;
		final int totalPriceCol = 3;
		final int isAccessmentCol = 4;//是否通过
		final int evaluationOpinionCol = -1;//评审意见
		final int seeBidFileCol = 5;//投标供应商文件
		
		/* 设置列宽 */
		tableCModel.setColumnWidth(indexCol, 10);
		tableCModel.setColumnMaxWidth(indexCol, 80);
		tableCModel.setColumnWidth(supplierNameCol, 300);
		tableCModel.setColumnWidth(bidPriceCol, 150);
		tableCModel.setColumnWidth(totalPriceCol, 150);
		tableCModel.setColumnWidth(isAccessmentCol, 80);
		tableCModel.setColumnWidth(seeBidFileCol, 80);
		
		tableCModel.setCellContentRender(new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				if(row == 0){//header
					switch(col){
					case indexCol:
						return Messages.Num;
					case supplierNameCol:
						return supplierName;
					case bidPriceCol:
						return Messages.BidPrice;
					case totalPriceCol:
						return "合量报价";
					case isAccessmentCol:
						return "评审结论";
					case seeBidFileCol:
						return "操作";
					}
				}else{
					// The same row-to-index mapping as the selection listener: row 1 shows
					// supplierList.get(0).
					int supplierIndex = row - 1;
					Supplier supplier = supplierList.get(supplierIndex);
					SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
					switch(col){
					case indexCol:
						return row;
					case supplierNameCol:
						return supplier.getSupplierName();
					// Declared bid price, shown with the rule's default price unit passed in.
					case bidPriceCol:
						if(supplierOpeningResult == null)
							return "";
						else
							return supplierOpeningResult.getBidPriceWithUnit(tenderProjectRuleEntity.getPriceUnitUseDefault());
					// Blank until this supplier's background task stores a total and redraws the
					// table. The unit is taken from the opening result when one exists, otherwise
					// from the rule default, and it is appended after the formatted amount.
					case totalPriceCol:
						if(totalPriceMap.containsKey(supplier.getId())){
							String priceUintCN = tenderProjectRuleEntity.getPriceUnitUseDefault();
							if(supplierOpeningResult != null)
								priceUintCN = supplierOpeningResult.getPriceUnitCN(tenderProjectRuleEntity.getPriceUnitUseDefault());
							return MoneyUtils.getMoneyFormatByUnit(totalPriceMap.get(supplier.getId()), priceUintCN).concat(priceUintCN);
						}
						return "";
					// "01" and "02" map to the two conclusion texts; null or any other code shows
					// an empty cell.
					case isAccessmentCol:
						String accessment = expertEvaluationResultMap.get(supplier.getId()).getAccessment();
						if(accessment != null){
							if(accessment.equals("01"))
								return EVAL_ACCESSMENT_YES;
							else if(accessment.equals("02"))
								return EVAL_ACCESSMENT_NO;
						}
						return "";
					case evaluationOpinionCol:
						String supplierOpinion = expertEvaluationResultMap.get(supplier.getId()).getSupplierOpinion();
						if(supplierOpinion == null)
							return "";
						else
							return supplierOpinion;
					case seeBidFileCol:
						return "查看标书";
					}
				}
				
				return "";
			}
		});
		
		FixedWrapCellRenderer fixedWrapCellRenderer = new FixedWrapCellRenderer();
		TextWrapCellRenderer textWrapCellRenderer = new TextWrapCellRenderer();
		final LinkCellRenderer linkCellRenderer = new LinkCellRenderer();
		// Fixed header cells use the fixed wrap renderer, column 5 the link renderer, and all
		// other cells the text wrap renderer. The renderer instances are shared across cells, so
		// the font is set again on each request.
		tableCModel.setCellRender(new CellRender() {
			@Override
			public Object receiveCellRender(int row, int col) {
				//固定行、列
				if(tableCModel.isFixedCell(col, row)){
					fixedWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
					return fixedWrapCellRenderer;
				}else if(col == 5){//查看标书 href
					return linkCellRenderer;
				}else{
					textWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
					return textWrapCellRenderer;
				}
			}
		});
		
		// 投标报价编辑
		final KTableCellEditorText text = new KTableCellEditorText();
		text.setSingleClickEdit(true);
		
		 // 评审结果
		final KTableCellEditorGRadio radio = new KTableCellEditorGRadio();
		radio.setSingleClickEdit(true);
		radio.addItem(EVAL_ACCESSMENT_YES);
		radio.addItem(EVAL_ACCESSMENT_NO);
		/**编辑器Style配置*/
		final KTableCellEditorMultilineWrapText cellEditorText = new KTableCellEditorMultilineWrapText();
		cellEditorText.setTextLimit(500);
		cellEditorText.setSingleClickEdit(true);
		tableCModel.setCellEditorRender(new CellEditorRender() {
			@Override
			public Object receiveCellEditor(int row, int col) {
				if (row > 0) {
					switch (col) {
					case evaluationOpinionCol:
						return cellEditorText;
					case bidPriceCol://投标报价
						if(isAllowEditPrice)
							return text;
						else
							return null;
					case isAccessmentCol:
						// Binds each radio item to its code on every request, so an edit reaches
						// receiveContent as "01" or "02", which is what the write-back and the
						// renderers compare against.
						radio.setItem(0, EVAL_ACCESSMENT_YES, "01");
						radio.setItem(1, EVAL_ACCESSMENT_NO, "02");
						return radio;
					case seeBidFileCol://查看投标供应商标书
						// A new link editor is made per request. On click it loads the supplier's
						// bid price files, opens the viewer shell once at 900 by 600, and
						// refreshes the shell's files on every later click.
						return new KTableCellEditorLink(table, new CellEventActionRender() {
							@Override
							public void receiveAction(int row, int col) {
								List<BidFile> fileList = BidFile.getBidPriceFileList(tenderProjectEntity.getId(),
										supplierList.get(row - 1).getId());
								if (documentLoaderShell == null || documentLoaderShell.isDisposed()) {
									documentLoaderShell = new BidDocumentLoaderShell(getShell());
									documentLoaderShell.setSize(900, 600);
									documentLoaderShell.open();
								}
								documentLoaderShell.refresh(fileList);
							}
						});
					}
				}
				return null;
			}
		});
		 // 获取编辑状态的图片
		final Image editImage = ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/edit.png");
		final Image attachmentsImage = ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/attachments.png");
		tableCModel.setCellImageRender(new CellImageRender() {
			@Override
			public Image receiveCellImage(int row, int col) {
				if (row > 0) {
					switch (col) {
					case evaluationOpinionCol:
						return editImage;
					case bidPriceCol://投标报价
						if(isAllowEditPrice)
							return editImage;
						else
							return null;
					case seeBidFileCol://查看投标供应商文件
						return attachmentsImage;
					}
				}
				return null;
			}
		});
		
		// Writes an edited value back to the model; a null value, which means no change, is
		// ignored.
		tableCModel.setCellEditContentRender(new CellEditContentRender() {
			@Override
			public void receiveContent(int row, int col, Object content) {
				if(content == null)
					return;
				
				if (row > 0) {
					int supplierIndex = row - 1;
					Supplier supplier = supplierList.get(supplierIndex);
					// Only digits are extracted from the typed text and converted to money in the
					// supplier's price unit, or in the rule default when none is set. Both bid
					// price and evaluation price get the same value. The total and any existing
					// conclusion are not recomputed until the next refresh.
					if(col == bidPriceCol){
						SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
						String priceUnitCN = null;
						if(supplierOpeningResult != null)
							priceUnitCN = supplierOpeningResult.getPriceUnit();
						if(priceUnitCN == null)
							priceUnitCN = tenderProjectRuleEntity.getPriceUnitUseDefault();
						
						BigDecimal bidPriceMoney = MoneyUtils.getMoneyFromText(MoneyUtils.extractDigits(content.toString()), priceUnitCN);//投标报价
						
						supplierOpeningResult.setBidPrice(bidPriceMoney);
						supplierOpeningResult.setEvaluationPrice(bidPriceMoney);
					} else {
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
						if(expertEvaluationResult != null){
							// Choosing "02" opens the opinion dialog on the same result object so
							// a reason can be entered; any other code clears the stored opinion.
							if(col == isAccessmentCol){//评审结论
								expertEvaluationResult.setAccessment(content.toString());
								if("02".equals(content.toString())){//不通过
									// 编辑状态设置为不通过，则弹出评审意见对话框
									expertEvaluationResult.setAccessment("02");
									EvaluationOpinionDialog dialog = new EvaluationOpinionDialog(getShell(), tenderProjectEntity, 
											supplier, Constants.USER, expertEvaluationResult);
					    			dialog.open();
								}else{
									expertEvaluationResult.setSupplierOpinion(null);
								}
							}
						}
					}
				}
			}
		});
		
		/** 单元格对齐方式 */
		tableCModel.setCellAlignmentRender(new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				if (row > 0) {
					switch (col) {
					case evaluationOpinionCol:
						return 49;
					case supplierNameCol:
						return 49;
					case bidPriceCol:
						return 52;
					case totalPriceCol:
						return 52;
					}
				}
				return 55;
			}
		});
		
		/** 字体颜色 */
		tableCModel.setCellForegroundRender(new CellForegroundRender() {
			@Override
			public Color receiveCellForeground(int row, int col) {
				if (row > 0) {
					switch (col) {
					case isAccessmentCol:
						int supplierIndex = row - 1;
						Supplier supplier = supplierList.get(supplierIndex);
						String accessment = expertEvaluationResultMap.get(supplier.getId()).getAccessment();
						if(StringUtils.isNotEmpty(accessment)){
							if(accessment.equals("01"))
								return SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
							else if(accessment.equals("02"))
								return SWTResourceManager.getColor(SWT.COLOR_RED);
						}
						return null;
					case seeBidFileCol://查看投标供应商文件
						return SWTResourceManager.getColor(SWT.COLOR_BLUE);
					}
				}
				return null;
			}
		});
		
		/** 背景色 */
		tableCModel.setCellBackgroundRender(new CellBackgroundRender() {
			@Override
			public Color receiveCellBackground(int row, int col) {
				return SWTResourceManager.getColor(SWT.COLOR_WHITE);
			}
		});
		// Lays out the new table so it is sized inside supplierComposite straight away.
		supplierComposite.layout();
	}
	
	
	/*******************************************************************/
	private void selectionSupplierAction(){
		// Brings the main panel forward, hiding any overlay left from a previous supplier, and
		// disposes the old Grid before building one for curSupplier. If parsing fails, the Grid
		// area stays empty.
		bidPriceComposite.moveAbove(subBidPriceComposite);
		if(bidPriceGrid != null)
			bidPriceGrid.dispose();
		
		final BidPriceTable bidPriceTable = ParsingBidPriceUtils.parsintBidPriceTable(tenderProjectEntity.getId(),curSupplier.getId());
		if(bidPriceTable != null){
			bidPriceGrid = refreshBidPriceTableInfoList(bidPriceTable,bidPriceTableComposite);
			if(bidPriceGrid != null){
				// The listener reads the bidPriceGrid field, which at click time is the Grid just
				// built here, because any later selection disposes this one.
				bidPriceGrid.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						selectionBidPriceAction(bidPriceGrid,bidPriceTable);
					}
				});
			}
		}
		bidPriceTableComposite.layout();
		composite.layout();
	}
	
	/**
	 * Opens the sub-table for the selected Grid row in the overlay. If the row has no
	 * subjectTableID, or no child table parses, the main panel is brought back on top.
	 */
	private void selectionBidPriceAction(Grid parentBidPriceGrid,final BidPriceTable curBidPriceTable){
		if(parentBidPriceGrid.getSelectionCount() == 0)
			return;
		
		GridItem item = parentBidPriceGrid.getSelection()[0];
		// Finds the column that refreshBidPriceTableCol tagged with colType "name", and titles the
		// overlay with the selected row's text in that column followed by "明细".
		GridColumn parentColumn = (GridColumn) CollectionUtils.get(Arrays.asList(parentBidPriceGrid.getColumns()), o -> "name".equals(((GridColumn) o).getData("colType")));
		if(parentColumn != null)
			bidPriceTitleLabel.setText(new StringBuilder(item.getText(parentBidPriceGrid.indexOf(parentColumn))).append("明细").toString());
		
		subBidPriceComposite.moveAbove(bidPriceComposite);
		if(subBidPriceGrid != null)
			subBidPriceGrid.dispose();
		
		// refreshBidPriceTableRow stores this id on each row, and it is matched against the child
		// tables of the supplier's price table. If no child matches, refreshBidPriceTableInfoList
		// receives null and returns null.
		String subjectTableID = (String) item.getData("subjectTableID");
		if(subjectTableID != null){
			subBidPriceGrid = refreshBidPriceTableInfoList((BidPriceTable) CollectionUtils.get(curBidPriceTable.getBidPriceTableList(),
					o -> subjectTableID.equals(((BidPriceTable) o).getSubjectTableID())),
				subBidPriceTableComposite);
			if(subBidPriceGrid == null)
				bidPriceComposite.moveAbove(subBidPriceComposite);//没有下一级则显示父级信息
		}else
			bidPriceComposite.moveAbove(subBidPriceComposite);//没有下一级则显示父级信息
		
		subBidPriceTableComposite.layout();
	}
	
	/**
	 * Builds a Grid from the detail table file in curSupplier's bid file directory and then
	 * appends the summary table rows. It returns null without creating a widget when the table is
	 * null or the detail file does not parse, and callers treat null as nothing to show.
	 */
	private Grid refreshBidPriceTableInfoList(BidPriceTable bidPriceTable,Composite composite){
		if(bidPriceTable == null)
			return null;
		TableXML detailTable = ParsingXmlUtils.parsingTableXML(FileConstants.getBidFilePath(curSupplier.getTenderId(), curSupplier.getId())
				.concat(bidPriceTable.getDetailFileName()));//明细表
		
		if(detailTable == null)
			return null;
		
		Grid bidPriceGrid = new Grid(composite, SWT.V_SCROLL | SWT.H_SCROLL);
		bidPriceGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		bidPriceGrid.setShowEvenBackground(false);
		bidPriceGrid.setLinesVisible(true);
		bidPriceGrid.setAutoHeight(true);
		bidPriceGrid.setHeaderVisible(true);
		bidPriceGrid.setItemHeight(Constants.ROW_HIGHT);
		
		// Columns come from the detail header and rows from the detail body; the summary file may
		// be missing, in which case only detail rows appear.
		refreshBidPriceTableCol(bidPriceGrid,detailTable.getHeadList());
		
		TableXML totalTable = ParsingXmlUtils.parsingTableXML(FileConstants.getBidFilePath(curSupplier.getTenderId(), curSupplier.getId())
				.concat(bidPriceTable.getTotalFileName()));//汇总表
		refreshBidPriceTableRow(bidPriceGrid,totalTable,detailTable.getBodyList());
		
		return bidPriceGrid;
	}
	
	//table 表头
	private void refreshBidPriceTableCol(Grid bidPriceGrid,List<TableXML.Tr> trList){
		// Builds columns only when the header has exactly one row; any other header leaves the
		// Grid with no columns. Each column is 100 pixels wide and tagged with its colType for
		// lookups.
		if(trList == null || trList.size() != 1)
			return;
		TableXML.Tr.Td[] tds = trList.get(0).getTds();
		if(tds == null || tds.length == 0)
			return;
		
		GridColumn gridColumn;
		for (int i = 0; i < tds.length; i++) {
			gridColumn = new GridColumn(bidPriceGrid, SWT.NONE);
			gridColumn.setText(tds[i].getContent());
			gridColumn.setWidth(100);
			gridColumn.setData("colType", tds[i].getColType());
		}
	}
	
	//table body
	private void refreshBidPriceTableRow(Grid bidPriceGrid,final TableXML totalTable,List<TableXML.Tr> trList){
		// Adds one Grid row per body row. The item is created before the cell check, so a row
		// without cells still appears as a blank line.
		if(trList == null || trList.isEmpty())
			return;
		
		GridItem gridItem;
		TableXML.Tr.Td[] tds;
		for (TableXML.Tr tr : trList) {
			gridItem = new GridItem(bidPriceGrid, SWT.NONE);
			tds = tr.getTds();
			if(tds == null || tds.length == 0)
				continue;
			
			for (int i = 0; i < tds.length; i++) {
				gridItem.setText(i,tds[i].getContent());
			}
			// Links the row to its child table for selectionBidPriceAction; a null id means the
			// row has no sub-table.
			gridItem.setData("subjectTableID", tr.getSubjectTableID());
		}
		
		if(totalTable == null)
			return;
		//汇总表
		refreshTotalTable(bidPriceGrid,totalTable.getHeadList());
		refreshTotalTable(bidPriceGrid,totalTable.getBodyList());
	}
	
	/**
	 * Spreads each summary row's cells across the Grid columns. For 7 columns and 3 cells, span is
	 * 2 and remainder 1: cells go at columns 0 and 2 with one extra column each, and the last cell
	 * goes at column 4 with span - 1 + remainder = 2 extra columns, reaching column 6.
	 */
	private void refreshTotalTable(Grid bidPriceGrid,List<TableXML.Tr> trList){
		if(trList == null || trList.isEmpty())
			return;
		
		int columnCount = bidPriceGrid.getColumnCount();
		GridItem gridItem;
		TableXML.Tr.Td[] tds;
		for (TableXML.Tr tr : trList) {
			gridItem = new GridItem(bidPriceGrid, SWT.NONE);
			tds = tr.getTds();
			// Rows with no cells, or with more cells than columns, keep their already created
			// blank item and get no text.
			if(tds == null || tds.length == 0 || tds.length > columnCount)
				continue;
			
			int span = columnCount / tds.length;
			int remainder = columnCount % tds.length;
			for (int i = 0; i < tds.length - 1; i++) {
				gridItem.setColumnSpan(i * span,span - 1);
				gridItem.setText(i * span, tds[i].getContent());
			}
			gridItem.setColumnSpan((tds.length - 1) * span, span - 1 + remainder);
			gridItem.setText((tds.length - 1) * span,tds[tds.length - 1].getContent());
		}
	}

	
	/**
	 * 填充合量报价
	 */
	private void refreshTotalPrice(){
		// An empty list returns here, which also avoids asking Executors for a pool of zero
		// threads.
		if(supplierList == null || supplierList.size() <= 0)
			return;
		// Stops tasks from an earlier refresh so they do not race with the new ones for the same
		// map entries.
		if(executorService != null)
			executorService.shutdownNow();
		// At most five threads: 8 suppliers use 5 threads and 3 suppliers use 3.
		executorService = Executors.newFixedThreadPool(supplierList.size() > 5 ? 5 : supplierList.size());
		for (Supplier supplier : supplierList) {
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					// Each task parses one supplier's files off the UI thread. When the price
					// table or its detail file is missing, the task stores no total and leaves the
					// conclusion untouched.
					BidPriceTable bidPriceTable = ParsingBidPriceUtils.parsintBidPriceTable(tenderProjectEntity.getId(), supplier.getId());
					if(bidPriceTable == null)
						return;
					//明细表
					TableXML detailTable = ParsingXmlUtils.parsingTableXML(FileConstants.getBidFilePath(supplier.getTenderId(), supplier.getId())
							.concat(bidPriceTable.getDetailFileName()));
					
					if(detailTable == null)
						return;
					
					BigDecimal totalPrice = getTotalPrice(supplier, detailTable);
					totalPriceMap.put(supplier.getId(), totalPrice);
					
					SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
					BigDecimal bidPrice = null;
					if(supplierOpeningResult != null)
						bidPrice = supplierOpeningResult.getBidPrice();
					ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
					// Only an unset conclusion is preset: an equal bid price gives "01", and
					// anything else, including a missing bid price, gives "02". compareTo ignores
					// scale, so 100.0 and 100.00 match. Saved or user-chosen conclusions are kept.
					if(expertEvaluationResult.getAccessment() == null)
						if(bidPrice != null && bidPrice.compareTo(totalPrice) == 0)
							expertEvaluationResult.setAccessment("01");
						else
							expertEvaluationResult.setAccessment("02");
					
					// Repaints on the UI thread so the new total and conclusion appear; the check
					// skips a table already disposed by a later refresh.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							if(!table.isDisposed())
								table.redraw();
						}
					});
				}
			});
		}
		
	}
	
	/**
	 * Finds the price column from header cells whose colType is "price", where the last match wins
	 * and 0 is the default. It then sums that column over body rows flagged isCount. Example:
	 * header name, qty, price gives index 2; counted rows priced "10.00" and "5.50" sum to 15.50,
	 * and rows not flagged are skipped.
	 */
	private BigDecimal getTotalPrice(Supplier supplier, final TableXML detailTable){
		
		//价格
		final String PRICE_FIELD = "price";
		BigDecimal totalPrice = BigDecimal.ZERO;
		int priceIndex = 0;
		for (TableXML.Tr tr : detailTable.getHeadList()) {
			TableXML.Tr.Td[] tds = tr.getTds();
			if(tds == null || tds.length == 0)
				continue;
			for (int i = 0; i < tds.length; i++) {
				if(PRICE_FIELD.equals(tds[i].getColType()))
					priceIndex = i;
			}
		}
		
		for (TableXML.Tr tr : detailTable.getBodyList()) {
			if(!tr.isCount())
				continue;
			
			TableXML.Tr.Td[] tds = tr.getTds();
			if(tds == null || tds.length == 0)
				continue;
			
			totalPrice = BigDecimalUtils.add(totalPrice, MoneyUtils.getMoneyFromText(tr.getTds()[priceIndex].getContent(), null));
		}
		
		return totalPrice;
	}
	
	/**
	 * Puts the main panel back above the overlay and re-lays out so it is visible again.
	 */
	private void closeAction(){
		bidPriceComposite.moveAbove(subBidPriceComposite);
		composite.layout();
	}
	
	/**
	 * Uses the save button's enabled state as a busy flag, so it does nothing while a save or
	 * submit is running.
	 */
	private void initDefaultAction(){
		if (!save_result_btn.getEnabled())
			return;
		if(!MessageDialog.openConfirm(getShell(), new StringBuilder("确认将所有未评审的").append(supplierName).append("设置为").append(EVAL_ACCESSMENT_YES).append("吗？").toString()))
			return;
		
		// Ends any open cell editor before the bulk change, so the editor does not stay over a
		// cell whose value changes underneath it.
		table.closeCellEditor();
		for(String supplierId : expertEvaluationResultMap.keySet()){
			ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplierId);
			// Only null conclusions become "01"; suppliers already marked keep their value.
			if(expertEvaluationResult.getAccessment() == null)
				expertEvaluationResult.setAccessment("01");
		}
		table.redraw();
		
	}
	
	/**
	 * Disables all buttons during the save so repeated clicks are ignored by the getEnabled guard,
	 * then re-enables them whether the save succeeded or failed.
	 */
	private void saveEvaluationResultAction(){
		if (!save_result_btn.getEnabled())
			return;
		setButtonStatus(false);
		
		boolean saveSuccess = expertEvaluationStepService.saveTotalPriceEvaluationResult(tenderProjectEntity.getId(), CURRENT_EXPERT.getUserId(), evaluationStep, expertEvaluationResultMap, supplierList);
		if(saveSuccess){//保存成功
			MessageDialog.openShortMessage(Messages.Tips_saveEvalResultSuccess);
		}else{
			MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips, Messages.Tips_saveEvalResultFailed);//保存失败
		}
		setButtonStatus(true);
	}
	
	private void submitEvaluationResultAction(){
		if (!submit_result_btn.getEnabled())
			return;
		// Buttons are re-enabled only when submit returns false; on success goBackAction has
		// already run and the panel is left.
		setButtonStatus(false);
		
		if(!submitEvaluationResult()){
			setButtonStatus(true);
		}
	}
	
	/** 提交评审结果  */
	private boolean submitEvaluationResult(){
		
		// Saves first, so current edits are persisted even when one of the checks below then
		// blocks the submit.
		if(!expertEvaluationStepService.saveTotalPriceEvaluationResult(tenderProjectEntity.getId(), CURRENT_EXPERT.getUserId(), evaluationStep, expertEvaluationResultMap,supplierList)){
			MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips, Messages.Tips_saveEvalResultFailed);
			return false;
		}
		
		// 含有未评审的供应商不允许提交
		if(isHasNotEvalSupplier()){
			MessageDialog.openWarning(getShell(), new StringBuilder("含有未评审的").append(supplierName).append("！").toString());
			return false;
		}
		
		// For order review code "04", any earlier step, by sortNo, that is not complete blocks
		// submission, and its name appears in the warning.
		if(ObjectUtils.equals(tenderProjectRuleEntity.getOrderReview(), "04")){
			//查找当前步骤之前的是否执行
			List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateStepList(tenderProjectEntity.getId(), evaluationStep.getSortNo());
			if(evaluationStepList != null && evaluationStepList.size() > 0){
				MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips,
						MessageFormat.format(Messages.Tips_saveAllComplate, evaluationStepList.get(0).getStepName()));
				return false;
			}
		}

		// Uses the filter step captured at the last refresh rather than querying again; choosing
		// refresh in the dialog re-queries it and reloads the table.
		if(noComplateFilterStep != null){
			if(MessageDialog.openConfirm(getShell(), Messages.Dialog_warmTips, MessageFormat.format(Messages.Tips_preStepNotCompletedBeforeEntry,noComplateFilterStep.getStepName()),new String[]{Messages.Button_refresh,Messages.Button_cancel})){
				refreshTenderInfo();
			}
			return false;
		}
		
		// 提交确认
		String message = MessageFormat.format(Messages.Tips_submitEvaluationResult, evaluationStep.getStepName());
		// Final confirmation; choosing to continue reviewing returns false and re-enables the
		// buttons.
		if(!MessageDialog.openConfirm(getShell(), Messages.Button_submitEvaluationResult, message, new String[]{
				Messages.Button_confirmComplate,Messages.Button_continueEvaluation})){
			return false;
		}
		// Submits only after every check has passed; on success goBackAction notifies the listener
		// that the step is done.
		if(!expertEvaluationStepService.submitTotalPriceEvaluationResult(tenderProjectEntity.getId(), CURRENT_EXPERT.getUserId(), evaluationStep, supplierList)){
			MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips, Messages.Tips_submitEvalResultFailed);
			return false;
		}
		
		goBackAction();
		return true;
	}
	
	/** 步骤前面是否有未完成的过滤步骤 */
	private EvaluationStep noComplateFilterStep = null;
	private void getNoComplateFilterStep(){
		List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateFilterStepList(tenderProjectEntity.getId(),evaluationStep.getSortNo());
		if(evaluationStepList != null && evaluationStepList.size() > 0)
			noComplateFilterStep = evaluationStepList.get(0);
		else {
			noComplateFilterStep = null;
		}
	}
	
	/** 是否含有未评审的供应商  */
	private boolean isHasNotEvalSupplier(){
		String supplierId;
		ExpertEvaluationResult expertEvaluationResult;
		for (Iterator iterator = expertEvaluationResultMap.keySet().iterator(); iterator.hasNext();) {
			supplierId = (String) iterator.next();
			expertEvaluationResult = expertEvaluationResultMap.get(supplierId);
			if(StringUtils.isEmpty(expertEvaluationResult.getAccessment()))
					return true;
		}
		return false;
	}
	
	/**
	 * Enables or disables every EButton in the button row and skips disposed controls.
	 */
	private void setButtonStatus(boolean enable){
		for (Control control : button_composite.getChildren()) {
			if(!control.isDisposed() && control instanceof EButton)
				((EButton) control).setEnabled(enable);
		}
	}
	
	/** 返回按钮 */
	private void goBackAction(){
		if(expertEvaluationListener != null)
			expertEvaluationListener.complete();
		
	}
	
	/** 设置专家评审监听  */
	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener){
		this.expertEvaluationListener = expertEvaluationListener;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
