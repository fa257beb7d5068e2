/*
 * Hosts one expert's business evaluation step. A left toolbar offers back, refresh and
 * bill-of-quantities viewing, and a BusinessEvaluationTableComposite sits above the save and
 * submit buttons. The parent must carry tenderProject, evaluationStep and projectRule as widget
 * data before construction, because init() uses them at once: it logs the entry, looks up the
 * step's expert and marks that expert's step status "01". refreshTenderInfo() rebuilds the
 * supplier list and pushes it into the table. The table reports failure through error(), which
 * disables both buttons and sets the status to "00"; a successful submit hands control to the
 * registered ExpertEvaluationListener.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.composite.business.BusinessEvaluationTableComposite;
import com.gx.obe.evaluation.step.dialog.ViewBoqDialog;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.gx.utils.ActionLogUtils;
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

public class BusinessEvaluationComposite extends Composite implements BusinessEvaluationTableComposite.BusinessEvaluationListener{
	
	private final ExpertService expertService = new ExpertService();
	private final SupplierService supplierService = new SupplierService();
	private final ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	private final SupplierOpeningResultService supplierOpeningResultService = new SupplierOpeningResultService();
	
	private TenderProjectEntity tenderProject;
	private EvaluationStep evaluationStep;
	private TenderProjectRuleEntity projectRule;
	
	/**
	 * Only whether this is null matters: any non-null value stored under "hideLeft" on the parent
	 * makes init() dispose the whole left toolbar.
	 */
	private Object hideLeft;
	private Composite left_tool_composite;
	private BusinessEvaluationTableComposite tableComposite;
	private EButton save_result_btn;
	private EButton submit_result_btn;
	/**
	 * Looked up in init() for this tender and step. refreshTenderInfo() passes it to the table and
	 * error() uses its user id, so both depend on init() having set it.
	 */
	private Expert CURRENT_EXPERT;

	/**
	 * Replaced on every refresh; after refreshSupplierList() it is never null, because a null
	 * service result becomes an empty list.
	 */
	private List<Supplier> supplierList;
	
	/**
	 * Holds a single listener. While it is null, the back button and a successful submit leave
	 * this view as it is.
	 */
	private ExpertEvaluationListener expertEvaluationListener;
	
	public BusinessEvaluationComposite(Composite parent, int style) {
		super(parent, style);
		
		LogUtils.logClass(BusinessEvaluationComposite.class);
		
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		
		// The parent must have set these values under these exact keys. A missing tenderProject
		// gives null here, and init() then fails at tenderProject.getId().
		tenderProject = (TenderProjectEntity) parent.getData("tenderProject");
		evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		projectRule = (TenderProjectRuleEntity) parent.getData("projectRule");
		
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
		
		tableComposite = new BusinessEvaluationTableComposite(price_evaluation_table, SWT.NONE);
		// Registering this composite lets the table call error() back when it fails, which locks
		// the save and submit buttons.
		tableComposite.addBusinessEvaluationListener(this);
		
		Composite composite_5 = new Composite(evaluationComposite, SWT.NONE);
		composite_5.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		composite_5.setLayout(new GridLayout(2, false));
		
		// Both result buttons act on mouseUp. Each action first checks getEnabled(), so clicks
		// made after error() has disabled them do nothing.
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
		// The toolbar is always built first and only removed here. Disposing it also removes the
		// back, refresh and bill-of-quantities actions for this view.
		if(hideLeft != null){
			left_tool_composite.dispose();
		}
		//记录日志
		ActionLogUtils.addServerLog(tenderProject.getId(), "进入" + evaluationStep.getStepName(), Constants.USER.getUserName());
		//获取专家对应评标步骤的专家
		CURRENT_EXPERT = expertService.getEvaluationStepExpert(tenderProject.getId(), evaluationStep);
		//更新专家评标步骤状态
		expertEvaluationStepService.updateExpertEvaluationStatus("01", tenderProject.getId(), evaluationStep, CURRENT_EXPERT.getUserId());
		// First load of suppliers and table rows; the refresh button repeats exactly this call
		// later.
		refreshTenderInfo();
	}
	
	private void goBackAction(){
		// With no listener registered, going back is a no-op, and that includes the final step of
		// a successful submit.
		if(expertEvaluationListener == null){
			return;
		}
		expertEvaluationListener.complete();
	}
	
	private void refreshTenderInfo(){
		// The supplier list has to be rebuilt before the table refresh, which receives it as its
		// last argument.
		refreshSupplierList();
		tableComposite.refresh(tenderProject, CURRENT_EXPERT, evaluationStep, projectRule, supplierList);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * 参与评标的供应商信息列表
	 */
	private void refreshSupplierList(){
		//开标结果
		List<SupplierOpeningResult> resultList = supplierOpeningResultService.getSupplierOpeningResultListByTenderIdAndBidOpeningStatus(tenderProject.getId(), "01");
		// Opening results with status "01" are indexed by supplier id, so each supplier needs only
		// one lookup below.
		Map<String, SupplierOpeningResult> resultMap = CollectionUtils.toHashMap(resultList, new CollectionUtils.NewMap<String, SupplierOpeningResult>(){
			@Override
			public String getKey(SupplierOpeningResult t) {
				return t.getSupplierId();
			}
		});
		supplierList = supplierService.getEvaluationStepSupplierList(tenderProject.getId(), evaluationStep);
		if(supplierList == null){
			supplierList = new ArrayList<>();
		}
		// Only suppliers that lack an opening result are filled in. For example, with supplier A
		// (no result) and supplier B (has one), A receives resultMap.get of A's id, which is null
		// if A has no "01" result, and B keeps its own.
		for(Supplier supplier : supplierList){
			SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
			if(supplierOpeningResult == null){
				supplier.setSupplierOpeningResult(resultMap.get(supplier.getId()));
			}
		}
	}
	
	private void viewBoqAction(){
		ViewBoqDialog dialog = new ViewBoqDialog(getShell(), tenderProject, null, evaluationStep);
		dialog.open();
	}

	private void saveEvaluationResultAction(){
		// Returns early once error() has disabled the button.
		if(!save_result_btn.getEnabled()){
			return;
		}
		// The table does the actual saving and reports success as a boolean. Success shows a short
		// message and failure shows an information dialog.
		if(tableComposite.saveEvaluationResult()){
			MessageDialog.openShortMessage("暂存成功！");
		}else{
			MessageDialog.openInformation(getShell(), "评标结果暂存失败！");
		}
	}
	
	private void submitEvaluationResultAction(){
		if(!submit_result_btn.getEnabled()){
			return;
		}
		String message = new StringBuilder()
				.append("        完成评审后将不能再对当前评标结果进行修改，确认完成[").append(evaluationStep.getStepName()).append("]的评审操作吗？")
				.toString();
		// openConfirm returns false when "继续评审" is chosen; nothing is then saved or submitted.
		if(!MessageDialog.openConfirm(getShell(), "确认是否完成评审", message, new String[]{"确认完成评审","继续评审"})){
			return;
		}
		// A failed save stops the flow before submission, so submit only runs on a freshly saved
		// result. Any failure keeps the expert in this view, because goBackAction() is not
		// reached.
		if(!tableComposite.saveEvaluationResult()){
			MessageDialog.openInformation(getShell(), "暂存结果失败！");
			return;
		}
		if(!tableComposite.submitEvaluationResult()){
			MessageDialog.openInformation(getShell(), "完成评审失败！");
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

	/**
	 * Called by tableComposite through BusinessEvaluationListener. Besides locking both buttons,
	 * it sets the expert's step status to "00", replacing the "01" written in init().
	 */
	@Override
	public void error() {
		save_result_btn.setEnabled(false);
		submit_result_btn.setEnabled(false);
		expertEvaluationStepService.updateExpertEvaluationStatus("00", tenderProject.getId(), evaluationStep, CURRENT_EXPERT.getUserId());
	}
}
