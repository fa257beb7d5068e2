/*
 * Shows the current expert a table of suppliers for a veto-bid evaluation step, where each
 * supplier is marked qualified or unqualified, and hands the edited results to a step service to
 * save or submit. The constructor builds only the layout and the services. refresh must run first:
 * it stores the project, step, expert and supplier list, then builds one expert result per
 * supplier in a map keyed by supplier id, and redraws the KTable. The table's renderers read from
 * supplierList and that map, and the edit handler writes the chosen code back into the map
 * entries. For an unqualified choice the edit handler also opens an opinion dialog and copies the
 * opinion onto the supplier's own evaluation result.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.dialog.EvaluationOpinionDialog;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierEvaluationResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.editors.KTableCellEditorGRadio;
import de.kupzog.ktable.editors.KTableCellEditorMultilineWrapText;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellImageRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 否决投标评审的表格
 */
public class VetoBidEvaluationTableComposite extends Composite {

	/**
	 * Labels for the result column and the radio items; the content renderer maps code "01" to the
	 * first and "02" to the second.
	 */
	private String EVAL_ACCESSMENT_YES = Messages.Qualified;
	private String EVAL_ACCESSMENT_NO = Messages.Unqualified;
	/**
	 * Released in dispose before the superclass is disposed.
	 */
	private ImageResolver imageResolver = new ImageResolver();					//定义图片解析工具
	/**
	 * Parent of resultKTable; each redraw disposes the old table, creates the new one here, then
	 * lays this composite out again.
	 */
	private Composite evaluationTableComposite;									//表格容器
	
	/**
	 * Gives the table's row order: data row i after the fixed rows shows supplierList.get(i).
	 * initEvaluationResult attaches a SupplierEvaluationResult to each supplier in it.
	 */
	private List<Supplier> supplierList;										//供应商列表
	private TenderProjectEntity tenderProjectEntity;							//采购项目实体
	private EvaluationStep evaluationStep;										//评审环节
	/**
	 * Its user id scopes the loaded results, the defaults created for missing results, and the
	 * save and submit calls.
	 */
	private Expert CURRENT_EXPERT;												//当前专家
	
	private ExpertEvaluationStepService expertEvaluationStepService;			//专家评审环节服务类
	private ExpertEvaluationResultService expertEvaluationResultService;	//专家评审结果服务类
	private SupplierEvaluationResultService supplierEvaluationResultService;	//供应商评审结果服务类
	
	/**
	 * Rebuilt on every refresh with one entry per supplier id. The renderers read these entries,
	 * the edit handler changes them in place, and save hands the whole map to the service.
	 */
	private Map<String, ExpertEvaluationResult> expertEvaluationResultMap;		//专家评分结果Map
	/**
	 * Localized label used both as the first column header and in the prompt text.
	 */
	private String supplierName;												//供应商名称
	private KTable resultKTable;
	
	/**
	 * Prompt above the table; its text is rebuilt on every refresh from supplierName and the two
	 * labels.
	 */
	private CLabel cleanTenderStepName;		//否决投标裁决提示
	
	/**
	 * Builds widgets only. refresh must run before saveVetoBidEvaluationResult or
	 * submitVetoBidEvaluationResult, because those read the project, step and expert fields that
	 * only refresh sets.
	 */
	public VetoBidEvaluationTableComposite(Composite parent, int style) {
		super(parent, style);
		
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		//评审主体内容
		Composite evaluationComposite = new Composite(this, SWT.NONE);
		GridData gd_evaluationComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		evaluationComposite.setLayoutData(gd_evaluationComposite);
		evaluationComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_evaluationComposite = new GridLayout(1, false);
		gl_evaluationComposite.verticalSpacing = 0;
		gl_evaluationComposite.horizontalSpacing = 0;
		gl_evaluationComposite.marginHeight = 0;
		gl_evaluationComposite.marginWidth = 0;
		evaluationComposite.setLayout(gl_evaluationComposite);
		
		//提示信息
		Composite headComposite = new Composite(evaluationComposite, SWT.NONE);
		headComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gd_composite_5 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_composite_5.widthHint = 500;
		headComposite.setLayoutData(gd_composite_5);
		GridLayout gl_composite_5 = new GridLayout(1, false);
		headComposite.setLayout(gl_composite_5);
		// Forces children such as the prompt label to take the white background.
		headComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
			cleanTenderStepName = new CLabel(headComposite, SWT.NONE);
			cleanTenderStepName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
			cleanTenderStepName.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
			cleanTenderStepName.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/tips_blue.png"));
			
			
			//评审表格内容显示
			Composite bodyComposite = new Composite(evaluationComposite, SWT.NONE);
			bodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			GridLayout gl_composite_1 = new GridLayout(1, false);
			gl_composite_1.marginHeight = 1;
			gl_composite_1.marginWidth = 1;
			bodyComposite.setLayout(gl_composite_1);
			// The border colour, showing through the one-pixel margins, draws a thin frame around
			// the white table container.
			bodyComposite.setBackground(ColorConstants.BORDER_LINE_COLOR);
			
			//表格所及容器
			evaluationTableComposite = new Composite(bodyComposite, SWT.NONE);
			evaluationTableComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			GridLayout gl_evaluationTableComposite = new GridLayout(1, false);
			gl_evaluationTableComposite.marginHeight = 0;
			gl_evaluationTableComposite.marginWidth = 0;
			evaluationTableComposite.setLayout(gl_evaluationTableComposite);
			GridData gd_evaluationTableComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			// Keeps at least 200 pixels of height for the table even when space is tight.
			gd_evaluationTableComposite.minimumHeight = 200;
			evaluationTableComposite.setLayoutData(gd_evaluationTableComposite);

			// Created once and reused across refreshes.
			supplierEvaluationResultService = new SupplierEvaluationResultService();
			expertEvaluationResultService = new ExpertEvaluationResultService();
			expertEvaluationStepService = new ExpertEvaluationStepService();
	}
	
	//刷新
	public void refresh(TenderProjectEntity tenderProjectEntity, EvaluationStep evaluationStep,Expert currentExpert,List<Supplier> supplierList) {
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
		this.CURRENT_EXPERT = currentExpert;
		this.supplierList = supplierList;
		expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();
		
		initEvaluationResult();
		drawEvaluationTable();

	}
	 
	/**
	 * 初始化评审数据
	 */
	private void initEvaluationResult() {
		// The supplier label depends on the project's tender type.
		String supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		this.supplierName = supplierName;
		cleanTenderStepName.setText("请对"+supplierName+"设置“"+EVAL_ACCESSMENT_YES+"”或“"+EVAL_ACCESSMENT_NO+"”，"+EVAL_ACCESSMENT_NO+"的"+supplierName+"将不能入围下一评标环节！");
		
		//根据采购项目id和用户id和环节id，加载所有专家评审结果
		List<ExpertEvaluationResult> queryExpertEvaluationResultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId());
		//根据采购项目id，加载所有供应商评审结果
		List<SupplierEvaluationResult> supplierEvaluationResultList = supplierEvaluationResultService.getSupplierEvaluationResultListByTenderId(tenderProjectEntity.getId());
		//组装供应商评审结果表、专家评审结果表数据
		for (Supplier supplier : supplierList) {
			// Linear scan for each supplier; the first stored result whose supplier id matches is
			// used.
			SupplierEvaluationResult supplierEvaluationResult = null;
			
			if (supplierEvaluationResultList != null && supplierEvaluationResultList.size() > 0) {
				for (SupplierEvaluationResult evalResult : supplierEvaluationResultList) {
					if (ObjectUtils.equals(evalResult.getSupplierId(), supplier.getId())) {
						supplierEvaluationResult = evalResult;
						break;
					}
				}
			}
			// With no stored result, a new one holding only the tender and supplier ids is
			// created. It is kept on the supplier so the edit handler can set its opinion.
			if (supplierEvaluationResult == null) {
				supplierEvaluationResult = new SupplierEvaluationResult();
				supplierEvaluationResult.setTenderId(tenderProjectEntity.getId());
				supplierEvaluationResult.setSupplierId(supplier.getId());
			}
			
			supplier.setSupplierEvaluationResult(supplierEvaluationResult);
			
			
			ExpertEvaluationResult expertEvaluationResult = null;
			
			if (queryExpertEvaluationResultList != null && queryExpertEvaluationResultList.size() > 0) {
				for (ExpertEvaluationResult queryExpertEvaluationResult : queryExpertEvaluationResultList) {
					if (ObjectUtils.equals(queryExpertEvaluationResult.getSupplierId(), supplier.getId())) {
						expertEvaluationResult = queryExpertEvaluationResult;
						break;
					}
				}
			}
			// A supplier the expert has not yet judged defaults to "01". For example, with three
			// suppliers and no saved results, all three rows first show the qualified label.
			if (expertEvaluationResult == null) {
				expertEvaluationResult = new ExpertEvaluationResult();
				expertEvaluationResult.setTenderId(tenderProjectEntity.getId());
				expertEvaluationResult.setStepId(evaluationStep.getId());
				expertEvaluationResult.setUserId(CURRENT_EXPERT.getUserId());
				expertEvaluationResult.setSupplierId(supplier.getId());
				expertEvaluationResult.setAccessment("01");
			}
			
			// If two suppliers share an id, the later result replaces the earlier one, and both
			// rows then show and edit that same entry.
			expertEvaluationResultMap.put(supplier.getId(), expertEvaluationResult);
		}
	}
	
	/**
	 * 绘制评审表格
	 */
	private void drawEvaluationTable() {
		// Disposing the previous table keeps repeated refreshes from stacking tables in the
		// container.
		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.dispose();
		}
		
		//初始化表格
		resultKTable = new KTable(evaluationTableComposite, 1073809152);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		//设置表格各种属性
		final CommonKtableCModel commKTableModel = new CommonKtableCModel(resultKTable, 1, 1, supplierList.size(), 1);
		// Keeps the result column at least 200 pixels wide.
		commKTableModel.setColumnMinWidth(1, 200);
		// Indexed by column number for the header row.
		final String[] tableTitles = new String[]{supplierName,"评审结论"};
		//设置表格内容的显示
		CellContentRender contentRender = new CellContentRender() {
			// Header rows return titles. A data row becomes a supplier index by subtracting the
			// fixed row count; with one fixed row, row 3 shows supplier index 2. Column 1 turns
			// the code into its label, and any other code, or a missing code, shows as an empty
			// string.
			public Object receiveContent(int row, int col) {
				if(row < commKTableModel.getFixedRowCount()) {
					return tableTitles[col];
				}
				int supplierIndex = row - commKTableModel.getFixedRowCount();
				Supplier supplier = supplierList.get(supplierIndex);
				if(col == 0) {
					return supplier.getSupplierName();
				}
				ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
				if(expertEvaluationResult != null) {
					if (col == 1) {
						String accessment = expertEvaluationResult.getAccessment();
						if (accessment == null) {
							return "";
						} else {
							if(accessment.equals("01")) {
								return EVAL_ACCESSMENT_YES;
							} else if(accessment.equals("02")) {
								return EVAL_ACCESSMENT_NO;
							}
						}
					} else if(col == 2) {
						return expertEvaluationResult.getSupplierOpinion();
					}
				}
				return "";
			}
		};
		commKTableModel.setCellContentRender(contentRender);
		
		
		/**
		 * 设置单元编辑器
		 */
		final KTableCellEditorGRadio radio = new KTableCellEditorGRadio();
		radio.setSingleClickEdit(true);
		radio.addItem(EVAL_ACCESSMENT_YES);
		radio.addItem(EVAL_ACCESSMENT_NO);
		final KTableCellEditorMultilineWrapText cellEditorText = new KTableCellEditorMultilineWrapText();
		cellEditorText.setTextLimit(500);
		cellEditorText.setSingleClickEdit(true);
		
		// Only column 1 of data rows is editable. The radio items are paired with codes "01" and
		// "02" each time, and the edit handler compares the incoming content against those codes.
		CellEditorRender cellEditorRender = new CellEditorRender() {
			public Object receiveCellEditor(int row, int col) {
				if(row < commKTableModel.getFixedRowCount()) {
					return null;
				}
				
				if (col == 1) {
					radio.setItem(0, EVAL_ACCESSMENT_YES, "01");
					radio.setItem(1, EVAL_ACCESSMENT_NO, "02");
					return radio;
				}
				return null;
			}
		};
		commKTableModel.setCellEditorRender(cellEditorRender);
		//设置编辑单元格内容
		CellEditContentRender editContentRender = new CellEditContentRender() {

			// Null content is ignored. For column 1 the code is stored on the supplier's expert
			// result. "02" then opens the opinion dialog for that supplier and result, and after
			// open() returns, the result's supplier opinion is copied onto the supplier's
			// evaluation result. Any other code clears that opinion.
			public void receiveContent(int row, int col, Object content) {
				if(content  == null){
					return;
				}
				//从第二行开始是供应商，设置供应商是否合格
				if (row >= commKTableModel.getFixedRowCount()) {
					int supplierIndex = row - commKTableModel.getFixedRowCount();
					Supplier supplier = supplierList.get(supplierIndex);
					ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
					if(expertEvaluationResult != null && col == 1) {
						expertEvaluationResult.setAccessment(content.toString());
						
						SupplierEvaluationResult evaluationResult = supplier.getSupplierEvaluationResult();
						//若选择否，则有否决备注窗口，可供编辑
						if("02".equals(content.toString())) {
							expertEvaluationResult.setAccessment("02");
							EvaluationOpinionDialog dialog = new EvaluationOpinionDialog(getShell(), tenderProjectEntity, supplier, Constants.USER, expertEvaluationResult);
							dialog.open();
							evaluationResult.setEvaluationOpinion(expertEvaluationResult.getSupplierOpinion());
						} else {
							evaluationResult.setEvaluationOpinion(null);
						}
					}
				}
			}
		};
		commKTableModel.setCellEditContentRender(editContentRender);
		
		
		//设置表格单元对齐方式
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			// Column 1 of data rows and all header cells share one alignment value; the other data
			// cells use a different one.
			public int receiveCellAlignment(int row, int col) {
				if (row >= commKTableModel.getFixedRowCount()){
					if(col==1){
						return 55;
					}
					return 49;
				}
				return 55;				
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);
		
		
		//设置文本显示的渲染器
		CellRender cellRender = new CellRender() {
			// Fixed cells get the fixed wrapping renderer and all other cells the text wrapping
			// one; a new renderer is created on each call.
			public Object receiveCellRender(int row, int col) {
				if(commKTableModel.isFixedCell(col, row)) {
					return new FixedWrapCellRenderer();
				}
				return new TextWrapCellRenderer();
			}
		};
		commKTableModel.setCellRender(cellRender);
		// Shown in column 2 of every row after the first.
		final Image editImage = ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/edit.png");
		//表格单元格加图标
		commKTableModel.setCellImageRender(new CellImageRender() {
			public Image receiveCellImage(int row, int col) {
				if(row > 0) {
					switch (col) {
					case 2:
						return editImage;
					default:
						break;
					}
				}
				return null;
			}
		});
		
		
		//设置文本颜色的渲染器
		CellForegroundRender cellForegroundRender = new CellForegroundRender() {
			// Colours the result column green for "01" and red for "02". Returning null for any
			// other cell or code leaves the table's default colour.
			public Color receiveCellForeground(int row, int col) {
				if (row >= commKTableModel.getFixedRowCount()){
					int supplierIndex = row - commKTableModel.getFixedRowCount();
					Supplier supplier = supplierList.get(supplierIndex);
					ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
					if (expertEvaluationResult != null) {
						if (expertEvaluationResult.getAccessment() != null) {
							if (col == 1) {
								if(expertEvaluationResult.getAccessment().equals("01")){
									return SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
								}else if(expertEvaluationResult.getAccessment().equals("02")){
									return SWTResourceManager.getColor(SWT.COLOR_RED);
								}
							}
						}
					}
				}
				return null;
			}
		};
		commKTableModel.setCellForegroundRender(cellForegroundRender);
		
		// The model is attached only after every render is set, and the layout call makes the new
		// table appear in place of the old one.
		resultKTable.setModel(commKTableModel);
		
		evaluationTableComposite.layout();
	}
	
	//公共保存方法提供
	public boolean saveVetoBidEvaluationResult() {
		// Sends the map of expert results, including any edits made in the table since the last
		// refresh.
		return expertEvaluationStepService.saveVetoBidEvaluationResult(tenderProjectEntity.getId(), CURRENT_EXPERT.getUserId(), evaluationStep, expertEvaluationResultMap);
	}
	//公共提交方法提供
	public boolean submitVetoBidEvaluationResult() {
		// Sends the supplier list, whose suppliers carry the SupplierEvaluationResult objects
		// attached and updated by this composite.
		return expertEvaluationStepService.submitVetoBidEvaluationResult(tenderProjectEntity.getId(), CURRENT_EXPERT.getUserId(), evaluationStep, supplierList);
	}
	
	//释放资源
	@Override
	public void dispose() {
		// The image resolver is released first, then the widget tree through the superclass.
		imageResolver.disposite();
		super.dispose();
	}

	//允许继承SWT控件
	protected void checkSubclass() {
	}
	
}
