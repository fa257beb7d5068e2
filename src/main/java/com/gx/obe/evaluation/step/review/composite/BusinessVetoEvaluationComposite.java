/*
 * Hosts one expert's business veto review step. A left toolbar offers back, refresh and
 * bill-of-quantities viewing, and a BusinessVetoEvaluationTableComposite sits above the save and
 * submit buttons. The parent must supply tenderProject, evaluationStep and expert as widget data
 * before construction; init() marks the expert's step status "01" and loads the table. Each
 * refresh attaches stored evaluation results to the step's suppliers and hands them, with the
 * tender, step and expert, to the table. Submitting asks the table to validate, confirms, saves,
 * submits and finally notifies the registered ExpertEvaluationListener.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.evaluation.step.composite.business.BusinessVetoEvaluationTableComposite;
import com.gx.obe.evaluation.step.dialog.ViewBoqDialog;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierEvaluationResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierEvaluationResultService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class BusinessVetoEvaluationComposite extends Composite {
	
	private final SupplierService supplierService = new SupplierService();
	private final ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	private final SupplierEvaluationResultService supplierEvaluationResultService = new SupplierEvaluationResultService();
	
	
	private TenderProjectEntity tenderProject;
	private EvaluationStep evaluationStep;
	/**
	 * Read directly from the parent's "expert" data rather than looked up through a service;
	 * init() needs its user id.
	 */
	private Expert expert;
	
	/**
	 * Only its null-ness is used: any non-null "hideLeft" value on the parent makes init() dispose
	 * the left toolbar.
	 */
	private Object hideLeft;
	private Composite left_tool_composite;
	private BusinessVetoEvaluationTableComposite tableComposite;
	private EButton save_result_btn;
	private EButton submit_result_btn;

	/**
	 * Rebuilt on every refresh and never null afterwards, because a null service result is
	 * replaced by an empty list.
	 */
	private List<Supplier> supplierList;
	
	private ExpertEvaluationListener expertEvaluationListener;
	
	public BusinessVetoEvaluationComposite(Composite parent, int style) {
		super(parent, style);
		
		LogUtils.logClass(BusinessVetoEvaluationComposite.class);
		
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		
		// The parent must set these keys before construction, since init() dereferences
		// tenderProject and expert immediately.
		tenderProject = (TenderProjectEntity) parent.getData("tenderProject");
		evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		expert = (Expert) parent.getData("expert");
		
		hideLeft = parent.getData("hideLeft");
		left_tool_composite = new Composite(this, SWT.NONE);
		GridLayout gl_left_tool_composite = new GridLayout(1, false);
		left_tool_composite.setLayout(gl_left_tool_composite);
		left_tool_composite.setBackground(EvalLeftButton.BG);
		left_tool_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		left_tool_composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		
		EvalLeftButton goto_back = new EvalLeftButton(left_tool_composite, SWT.TOGGLE);
		goto_back.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				goBackAction();
			}
		});
		goto_back.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		goto_back.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/back.png"));
		goto_back.setToolTipText("返回");
		
		EvalLeftButton refresh_evaluation = new EvalLeftButton(left_tool_composite, SWT.TOGGLE);
		refresh_evaluation.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				refreshTenderInfo();
			}
		});
		refresh_evaluation.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		refresh_evaluation.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/refresh.png"));
		refresh_evaluation.setToolTipText("刷新");
		
		EvalLeftButton viewTenderDetail_btn = new EvalLeftButton(left_tool_composite, SWT.NONE);
		viewTenderDetail_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				viewBoqAction();
			}
		});
		viewTenderDetail_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/boq_1.png"));
		viewTenderDetail_btn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		viewTenderDetail_btn.setToolTipText("工程量清单");
		
		//评审区域
		Composite evaluationComposite = new Composite(this, SWT.NONE);
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.verticalSpacing = 0;
		gl_container.marginHeight = 0;
		gl_container.marginWidth = 0;
		gl_container.horizontalSpacing = 0;
		evaluationComposite.setLayout(gl_container);
		evaluationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite price_evaluation_table = new Composite(evaluationComposite, SWT.NONE);
		price_evaluation_table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		price_evaluation_table.setLayout(new FillLayout(SWT.HORIZONTAL));
		price_evaluation_table.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		// No listener is registered on this table, so this view has no error path and its buttons
		// stay enabled.
		tableComposite = new BusinessVetoEvaluationTableComposite(price_evaluation_table, SWT.NONE);
		
		Composite composite_5 = new Composite(evaluationComposite, SWT.NONE);
		composite_5.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		composite_5.setLayout(new GridLayout(2, false));
		
		// Save and submit fire on mouseUp; their actions do not check whether the button is
		// enabled.
		save_result_btn = new EButton(composite_5, SWT.CHECK);
		save_result_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveEvaluationResultAction();
			}
		});
		GridData gd_save_result_btn = new GridData(SWT.TRAIL, SWT.CENTER, true, false, 1, 1);
		gd_save_result_btn.widthHint = 200;
		gd_save_result_btn.heightHint = 35;
		save_result_btn.setLayoutData(gd_save_result_btn);
		save_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		save_result_btn.setText("暂存结果");
		
		submit_result_btn = new EButton(composite_5, SWT.CHECK);
		submit_result_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				submitEvaluationResultAction();
			}
		});
		GridData gd_signBtn = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_signBtn.heightHint = 35;
		gd_signBtn.widthHint = 200;
		submit_result_btn.setLayoutData(gd_signBtn);
		submit_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		submit_result_btn.setText("完成评审");
		
		// Runs last because it may dispose left_tool_composite and refreshes tableComposite, and
		// both must already exist.
		init();
	}
	
	private void init(){
		// Disposing the toolbar also removes the back, refresh and bill-of-quantities actions for
		// this view.
		if(hideLeft != null){
			left_tool_composite.dispose();
		}
		//更新专家评标步骤状态
		expertEvaluationStepService.updateExpertEvaluationStatus("01", tenderProject.getId(), evaluationStep, expert.getUserId());
		// First load of suppliers and table rows; the refresh button repeats exactly this call
		// later.
		refreshTenderInfo();
	}
	
	private void goBackAction(){
		// With no listener registered, going back is a no-op, and that includes the end of a
		// successful submit.
		if(expertEvaluationListener == null){
			return;
		}
		expertEvaluationListener.complete();
	}
	
	private void refreshTenderInfo(){
		// The supplier list must be rebuilt before the table refresh, which receives it as its
		// last argument.
		refreshSupplierList();
		tableComposite.refresh(tenderProject, evaluationStep, expert, supplierList);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * 参与评审的供应商信息列表
	 */
	private void refreshSupplierList(){
		//供应商评审结果
		List<SupplierEvaluationResult> resultList = supplierEvaluationResultService.getSupplierEvaluationResultListByTenderId(tenderProject.getId());
		// Takes every evaluation result stored for the tender, with no status filter, and keys it
		// by supplier id so each supplier needs one lookup.
		Map<String, SupplierEvaluationResult> resultMap = CollectionUtils.toHashMap(resultList, new CollectionUtils.NewMap<String, SupplierEvaluationResult>(){
			@Override
			public String getKey(SupplierEvaluationResult t) {
				return t.getSupplierId();
			}
		});
		supplierList = supplierService.getEvaluationStepSupplierList(tenderProject.getId(), evaluationStep);
		if(supplierList == null){
			supplierList = new ArrayList<>();
		}
		// Only suppliers without an evaluation result are filled in. For example, with supplier A
		// (none) and supplier B (has one), A receives resultMap.get of A's id, which is null if no
		// result exists, and B keeps its own.
		for(Supplier supplier : supplierList){
			SupplierEvaluationResult supplierEvaluationResult = supplier.getSupplierEvaluationResult();
			if(supplierEvaluationResult == null){
				supplier.setSupplierEvaluationResult(resultMap.get(supplier.getId()));
			}
		}
	}
	
	private void viewBoqAction(){
		ViewBoqDialog dialog = new ViewBoqDialog(getShell(), tenderProject, null, evaluationStep);
		dialog.open();
	}

	private void saveEvaluationResultAction(){
		// The table performs the save and returns a boolean. Success shows a short message and
		// failure an information dialog.
		if(tableComposite.saveEvaluationResult()){
			MessageDialog.openShortMessage("暂存成功！");
		}else{
			MessageDialog.openInformation(getShell(), "评标结果暂存失败！");
		}
	}
	
	private void submitEvaluationResultAction(){
		// Validation comes first: a non-empty message from check() is shown as a warning, and
		// nothing is confirmed, saved or submitted.
		String errorMessage = tableComposite.check();
		if(StringUtils.isNotEmpty(errorMessage)){
			MessageDialog.openWarning(getShell(), errorMessage);
			return;
		}
		String message = new StringBuilder()
				.append("        完成评审后将不能再对当前评标结果进行修改，确认完成[").append(evaluationStep.getStepName()).append("]的评审操作吗？")
				.toString();
		// openConfirm returns false when "继续评审" is chosen; the evaluation stays editable.
		if(!MessageDialog.openConfirm(getShell(), "确认是否完成评审", message, new String[]{"确认完成评审","继续评审"})){
			return;
		}
		// A failed save stops the flow before submission, so submit only runs on a freshly saved
		// result. Each failure shows an error dialog and keeps the expert in this view.
		if(!tableComposite.saveEvaluationResult()){
			MessageDialog.openError(getShell(), "暂存结果失败！");
			return;
		}
		if(!tableComposite.submitEvaluationResult()){
			MessageDialog.openError(getShell(), "完成评审失败！");
			return;
		}
		//回退
		goBackAction();
	}
	
	/**
	 * Replaces any previously set listener instead of adding another one.
	 */
	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener){
		this.expertEvaluationListener = expertEvaluationListener;
	}

}
