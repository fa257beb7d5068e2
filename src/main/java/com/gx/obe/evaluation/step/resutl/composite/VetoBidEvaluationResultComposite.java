/*
 * Shows the current expert's verdict and opinion for each supplier in one evaluation step, with a
 * status line and an optional link for asking to re-evaluate. The constructor reads the step and
 * operator id from the parent's data, builds the message row and the table host, then calls init.
 * init loads the suppliers and the expert and decides whether the link survives. It then calls
 * drawEvaluationTable, which writes the status message, fills the result maps through
 * initEvaluationResult and builds the table. The table renderers read supplierList and
 * expertEvaluationResultMap each time a cell is drawn, so both must be filled before the model is
 * set.
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.action.bean.Action;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.dialog.ApplyReEvaluationDialog;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierEvaluationResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierEvaluationResultService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * 否决投标评审结果：实现消息显示，申请重评审
 */
public class VetoBidEvaluationResultComposite extends Composite {
	/**
	 * 合格通过
	 */
	private String EVAL_ACCESSMENT_YES = Messages.Qualified;
	/**
	 * 不合格未通过
	 */
	private String EVAL_ACCESSMENT_NO = Messages.Unqualified;
	/**
	 * 评审项目
	 */
	private TenderProjectEntity tenderProjectEntity;
	/**
	 * 候选供应商列表
	 */
	private List<Supplier> supplierList;
	/**
	 * 当前评审环节
	 */
	private EvaluationStep evaluationStep;
	/**
	 * 当前评审专家
	 */
	private Expert CURRENT_EXPERT;
	/**
	 * 操作人ID
	 */
	private String OPERATOR_USER_ID;
	private SupplierService supplierService = new SupplierService();
	/**
	 * 供应商评审结果表Service
	 */
	private ExpertEvaluationResultService expertEvaluationResultService;
	/**
	 * 供应商评审要素的评审汇总结果表服务
	 */
	private SupplierEvaluationResultService supplierEvaluationResultService;
	/**
	 * 专家表服务类
	 */
	private ExpertService expertService;
	/**
	 * 是否显示提示消息框
	 */
	private boolean isShowObjectiveDialog = false;
	/**
	 * 供应商名称
	 */
	private String supplierName;

	/**
	 * 单元格背景颜色
	 */
	private Map<String, Color> contentBackgroundMap = new HashMap<String,Color>();

	private Composite load_composite;
	private Label message_label;
	private ELink applyReEvaluation_link;
	private Composite message_composite;
	private HashMap<Integer, Supplier> supplierMap;
	private Map<String, ExpertEvaluationResult> expertEvaluationResultMap;
	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param action
	 * @param style
	 */
	public VetoBidEvaluationResultComposite(Composite parent,  Action action, int style) {
		super(parent, style);
		LogUtils.logClass(VetoBidEvaluationResultComposite.class);
		tenderProjectEntity = action.getTenderProject();
		// The parent must carry "evaluationStep" before this composite is built, because init and
		// drawEvaluationTable call its getId and getStepName without a null check.
		evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		// init compares this id with the logged-in user's id to decide whether the re-evaluation
		// link is kept or disposed.
		OPERATOR_USER_ID = (String) parent.getData("operatorUserId");
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		setLayout(gridLayout);
		
		message_composite = new Composite(this, SWT.NONE);
		GridLayout gl_composite_6 = new GridLayout(2, false);
		message_composite.setLayout(gl_composite_6);
		message_composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		message_label = new Label(message_composite, SWT.NONE);
		message_label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		message_label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		message_label.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		
		applyReEvaluation_link = new ELink(message_composite, SWT.NONE);
		applyReEvaluation_link.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		applyReEvaluation_link.setImage(ResourceManager.getPluginImage(
				"com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
		applyReEvaluation_link.setText(Messages.Button_appllyForBack);
		// The listener only forwards the click; applyReEvaluationAction decides whether anything
		// happens, based on the link's enabled state and its stored step record.
		applyReEvaluation_link.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				applyReEvaluationAction();
			}
		});
		
		// The grey background showing through the 1-pixel margins draws a thin border around the
		// white table area.
		Composite composite_2 = new Composite(this, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		composite_2.setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.marginHeight = 1;
		gl_composite_2.marginWidth = 1;
		composite_2.setLayout(gl_composite_2);
		
		load_composite = new Composite(composite_2, SWT.NONE);
		// INHERIT_FORCE makes the table created later inside this composite paint on the same
		// white background.
		load_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		load_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_load_composite = new GridLayout(1, false);
		gl_load_composite.verticalSpacing = 0;
		gl_load_composite.horizontalSpacing = 0;
		gl_load_composite.marginHeight = 0;
		gl_load_composite.marginWidth = 0;
		load_composite.setLayout(gl_load_composite);
		load_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,1));
		
		// init must run last, because it writes to message_label, applyReEvaluation_link and
		// load_composite, which are all created above.
		init();
	}
	
	
	private void init(){
		expertEvaluationResultService = new ExpertEvaluationResultService();
		supplierEvaluationResultService = new SupplierEvaluationResultService();
		expertService = new ExpertService();
		// The heading for the supplier column depends on the project's tender type.
		supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		// 当前评审环节中的专家的评审供应商列表
		supplierList = supplierService.getEvaluationStepSupplierList(
				tenderProjectEntity.getId(), evaluationStep);
		// The link is kept only when the operator stored on the parent is the logged-in user;
		// otherwise it is disposed, which is why later code checks isDisposed before touching it.
		if (OPERATOR_USER_ID != null && OPERATOR_USER_ID.equals(Constants.USER.getId())) {
			applyReEvaluation_link.setText(MessageFormat.format( Messages.Button_appllyForBackFormat,
					evaluationStep.getStepName()));
		}else{
			applyReEvaluation_link.dispose();
		}
		// This expert's user id scopes both the step-record query and the result query that
		// follow.
		CURRENT_EXPERT = expertService.getEvaluationStepExpert(tenderProjectEntity.getId(),
				evaluationStep);
		// A null or empty list is replaced by one placeholder supplier with a blank name, so the
		// table still draws a single empty data row instead of none.
		if (supplierList == null || supplierList.size() == 0) {
			supplierList = new ArrayList<Supplier>();
			Supplier tempSupplier = new Supplier();
			tempSupplier.setSupplierName("                    ");
			supplierList.add(tempSupplier);
		}
		drawEvaluationTable();
		
	}
	

	/**
	 * Rebuilds both lookups for the current supplier list. For each supplier, the first of this
	 * expert's results with a matching supplier id goes into expertEvaluationResultMap under that
	 * id. The first tender-wide SupplierEvaluationResult with a matching id is attached to the
	 * supplier object.
	 */
	private void initEvaluationResult() {
		List<ExpertEvaluationResult> queryExpertEvaluationResultList = expertEvaluationResultService
				.getExpertStepAllSupplierEvaluationResultList(tenderProjectEntity.getId(), 
						evaluationStep.getId(), CURRENT_EXPERT.getUserId());
		contentBackgroundMap
				.clear();
		// The existing maps are emptied and reused, so results from an earlier draw cannot leak
		// into this one.
		if (supplierMap!=null) {
			supplierMap.clear();
		}else{
			supplierMap = new HashMap<Integer, Supplier>();
		}
		if (expertEvaluationResultMap!=null) {
			expertEvaluationResultMap.clear();
		}else{
			expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();
		}
		List<SupplierEvaluationResult> supplierEvaluationResultList = supplierEvaluationResultService
				.getSupplierEvaluationResultListByTenderId(tenderProjectEntity.getId());
		for (Supplier supplier : supplierList) {
			if (queryExpertEvaluationResultList!=null&&queryExpertEvaluationResultList.size()>0) {
				for (ExpertEvaluationResult expertEvaluationResult : queryExpertEvaluationResultList) {
					if (StringUtils.equals(expertEvaluationResult.getSupplierId(), supplier.getId())) {
						expertEvaluationResultMap.put(supplier.getId(), expertEvaluationResult);
						// Stopping at the first match means a later duplicate result for the same
						// supplier is ignored.
						break;
					}
				}
			}
			SupplierEvaluationResult supplierEvaluationResult = null;
			if (supplierEvaluationResultList!=null&&supplierEvaluationResultList.size()>0) {
				for (SupplierEvaluationResult evalResult : supplierEvaluationResultList) {
					if (ObjectUtils.equals(evalResult.getSupplierId(), supplier.getId())) {
						supplierEvaluationResult = evalResult;
						break;
					}
				}
			}
			// This is set even when nothing matched, so a supplier with no summary result gets
			// null and loses any result attached by an earlier pass.
			supplier.setSupplierEvaluationResult(supplierEvaluationResult);
		}
		
		
	}
	
	private void drawEvaluationTable() {
		// Old children are disposed first, so calling this again replaces the table instead of
		// stacking a second one below it.
		for (Control control : load_composite.getChildren()) {
			control.dispose();
		}
		// The link starts hidden on every draw and is shown again only when the step record's
		// status is "02".
		if (!applyReEvaluation_link.isDisposed()) {
			applyReEvaluation_link.setVisible(false);
		}
		StringBuilder msg = new StringBuilder();
		// With a step record the message reads, for example, "[Step A]" + start label + "：" +
		// start time + "---", followed either by the end label and end time (status "02") or by
		// the in-progress tip. Without a record, only the not-started tip is shown.
		ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(
				tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId());
		if (expertEvaluationStep!=null) {
			msg.append("[");
			msg.append(evaluationStep.getStepName());
			msg.append("]");
			msg.append(Messages.EvalStartTime);
			msg.append("：");
			// A missing start or end time prints as an empty string, not as "null".
			msg.append(expertEvaluationStep.getStartTime()!=null?DateUtils.getTimestampFormat(expertEvaluationStep.getStartTime()) : "");
			msg.append("---");
			if (ObjectUtils.equals(expertEvaluationStep.getStepStatus(), "02")) {
				msg.append(Messages.EvalEndTime);
				msg.append("：");
				msg.append(expertEvaluationStep.getEndTime()!=null?DateUtils.getTimestampFormat(expertEvaluationStep.getEndTime()) : "");
				
				if (!applyReEvaluation_link.isDisposed()) {
					applyReEvaluation_link.setVisible(true);
					// The step record is stored on the link so that applyReEvaluationAction can
					// pass it to the dialog.
					applyReEvaluation_link.setData("expertEvaluationStep", expertEvaluationStep);
				}
			}else{
				msg.append(MessageFormat.format( Messages.Tips_progressIn, evaluationStep.getStepName()));
			}
		}else{
			msg.append(MessageFormat.format( Messages.Tips_progressNotStart, evaluationStep.getStepName()));
		}
		// The maps must be filled before the table is built, because its renderers look suppliers
		// up in them.
		initEvaluationResult();
		
		 drawRankEvaluationTable();
		 message_label.setText(msg.toString());
		 // Both composites are laid out again so the new label text and the freshly created table
		 // are sized.
		 message_composite.layout();
		 load_composite.layout();
	
	}

	/**
	 * 绘制评审结果表
	 */
	private void drawRankEvaluationTable() {
		// The style value is passed to KTable as it stands.
		final KTable resultKTable = new KTable(load_composite, 1073809152);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,1, 1));
		final CommonKtableCModel commKTableModel = new CommonKtableCModel(
				resultKTable, 1, 1, supplierList.size(), 2);
		/* 设置固定列宽 */
		commKTableModel.setColumnWidth(1, 50);
		/* 设置自适应列宽 */
		commKTableModel.setColumnWidth(2, 300);
		commKTableModel.setColumnMaxWidth(2, 500);
		/* 填充题头 */
		final String[] tableTitles = { supplierName,"评审结论", Messages.Title_evaluationOpinion };
		// Rows below getFixedRowCount() return the heading for their column. For data rows, the
		// supplier index is the row minus the fixed row count; with one fixed row, row 3 reads
		// supplierList.get(2). Column 0 shows the name. Column 1 maps accessment "01" to the
		// qualified text and "02" to the unqualified text. Column 2 shows the opinion. Any other
		// case returns "".
		final CellContentRender contentRender = new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				if (row < commKTableModel.getFixedRowCount()) {
					return tableTitles[col];
				}
				int supplierIndex = row - commKTableModel.getFixedRowCount();
				Supplier supplier = supplierList.get(supplierIndex);
				if (col == 0) {
					return supplier.getSupplierName();
				}
				ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
				if (expertEvaluationResult!=null&&null!=expertEvaluationResult.getAccessment()&&col==1) {
					String accessment = expertEvaluationResult.getAccessment();
					if (null!=accessment) {
						if (accessment.equals("01")) {
							return EVAL_ACCESSMENT_YES;
						}else if (accessment.equals("02")) {
							return EVAL_ACCESSMENT_NO;
						}
					}
				}else if (expertEvaluationResult!=null&&null!=expertEvaluationResult.getSupplierOpinion()&&col==2) {
					String supplierOpinion = expertEvaluationResult.getSupplierOpinion();
					if (supplierOpinion!=null) {
						return supplierOpinion;
					}
				}
				return "";
			}
		};
		commKTableModel.setCellContentRender(contentRender);
		// Header cells and column 1 share one alignment value, and all other data cells use the
		// other.
		final CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				if (row < commKTableModel.getFixedRowCount()) {
					return 55;
				}
				if (col == 1) {
					return 55;
				}
				return 49;
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		// Fixed cells get a FixedWrapCellRenderer and data cells a TextWrapCellRenderer; a new
		// instance is built on every call.
		CellRender cellRender = new CellRender() {
			@Override
			public Object receiveCellRender(int row, int col) {
				if (commKTableModel.isFixedCell(col, row)) {
					return new FixedWrapCellRenderer();
				}
				return new TextWrapCellRenderer();
			}
		};
		commKTableModel.setCellRender(cellRender);

		// Only the verdict column is tinted: dark green for "01" and dark red for "02". Returning
		// null leaves all other cells at the table's default color.
		CellForegroundRender cellForegroundRender = new CellForegroundRender() {

			@Override
			public Color receiveCellForeground(int row, int col) {
				if (row >= commKTableModel.getFixedRowCount()) {
					int supplierIndex = row - commKTableModel.getFixedRowCount();
					Supplier supplier = supplierList.get(supplierIndex);
					ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
					if (expertEvaluationResult!=null&&col==1) {
						if ("01".equals(expertEvaluationResult.getAccessment())) {
							return SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
						}else if ("02".equals(expertEvaluationResult.getAccessment())) {
							return SWTResourceManager.getColor(SWT.COLOR_DARK_RED);
						}
				}
				}
				return null;
			}
		};
		commKTableModel.setCellForegroundRender(cellForegroundRender);
		// The model is attached only after all renderers are set, so the first paint already uses
		// them.
		resultKTable.setModel(commKTableModel);
	}

	/**
	 * Opens ApplyReEvaluationDialog only when the link is enabled and holds a step record. That
	 * record is stored only by drawEvaluationTable when the status is "02", so clicks in other
	 * states do nothing.
	 */
	private void applyReEvaluationAction() {
		if (applyReEvaluation_link.getEnabled()&&applyReEvaluation_link.getData("expertEvaluationStep")!=null) {
			ExpertEvaluationStep expertEvaluationStep = (ExpertEvaluationStep) applyReEvaluation_link.getData("expertEvaluationStep");
			if (expertEvaluationStep!=null) {
				ApplyReEvaluationDialog applyReEvaluationDialog = new ApplyReEvaluationDialog(getShell(), evaluationStep, expertEvaluationStep);
				applyReEvaluationDialog.open();
			}
		
		}
		
	}
	
	/**
	 * The flag is initialised to false, and no code in this class changes it.
	 */
	public boolean isShowObjectiveDialog() {
		return isShowObjectiveDialog;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
