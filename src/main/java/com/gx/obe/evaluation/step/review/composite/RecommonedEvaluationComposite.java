/*
 * Shows the recommendation review panel for one evaluation step: a left column with back and
 * refresh buttons, and on the right a scrollable recommendation table above a submit button. The
 * constructor builds the widgets and reads the project from the action and the step and "hideLeft"
 * flag from the parent's data. It then calls init, which creates the services, resolves the
 * current expert, logs entry and does the first refresh. Each refresh reloads the project rule,
 * the first unfinished earlier step and the step's suppliers with their opening and evaluation
 * results, then rebuilds the table. Submitting records the expert's status, checks the other
 * steps, asks for confirmation, lets the table save, then returns through the listener.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.action.bean.Action;
import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.common.widget.button.EvaluationButton;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.composite.RecommonedEvaluationTableComposite;
import com.gx.obe.evaluation.step.composite.RecommonedRankEvaluationTableComposite;
import com.gx.obe.evaluation.step.inter.IRecommonedTable;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierEvaluationResult;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.SupplierEvaluationResultService;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.gx.utils.ActionLogUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 描述： 推荐结果评审面板
 */
public class RecommonedEvaluationComposite extends Composite {

	/**
	 * Disposed in init whenever the parent carries "hideLeft" data, so nothing may touch it after
	 * init.
	 */
	private Composite left_tool_composite;

	private TenderProjectEntity tenderProjectEntity;// 项目数据
	private EvaluationStep evaluationStep;// 当前流程节点
	private TenderProjectRuleEntity tenderProjectRuleEntity;// 项目评标规则表

	private EvaluationButton submit_result_btn;
	/**
	 * Resolved once in init and never re-resolved by refresh; showRecommonedTable passes its user
	 * to the table and submit passes its user id.
	 */
	private Expert CURRENT_EXPERT;// 当前登录专家

	private ExpertService expertService;
	private ProjectRuleService projectRuleService;
	private SupplierService supplierService = new SupplierService();
	private SupplierEvaluationResultService supplierEvaluationResultService;
	private SupplierOpeningResultService supplierOpeningResultService;
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	private ExpertEvaluationStepService expertEvaluationStepService;

	private ExpertEvaluationListener expertEvaluationListener;
	private ScrolledComposite scrolledComposite;
	private Composite evaluation_table_composite;

	private List<Supplier> supplierList;// 供应商列表
	/**
	 * Recreated on every showRecommonedTable; submission delegates saving to whichever table
	 * variant is current.
	 */
	private IRecommonedTable evaluationTable = null;
	private Composite right_composite;
	/**
	 * Only whether it is null matters: any non-null value hides the left column.
	 */
	private Object hideLeft;
	/**
	 * Recomputed on every refresh; while non-null, submission is blocked and the user is offered a
	 * refresh instead.
	 */
	private EvaluationStep noComplateFilterStep = null;

	public RecommonedEvaluationComposite(Composite parent, Action contextAction, int style) {
		super(parent, style);
		LogUtils.logClass(RecommonedEvaluationComposite.class);
		GridLayout gridLayout = new GridLayout(4, false);
		// Zero spacing and margins let the left column and the right area sit flush against each
		// other and the panel edges.
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);

		this.tenderProjectEntity = contextAction.getTenderProject();// 项目数据
		// The parent must carry "evaluationStep" data, because init reads its id and name straight
		// away.
		this.evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		this.hideLeft = parent.getData("hideLeft");

		left_tool_composite = new Composite(this, SWT.NONE);
		left_tool_composite.setBackground(EvalLeftButton.BG);
		// INHERIT_FORCE makes the buttons added below draw on the column's background colour.
		left_tool_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		left_tool_composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		GridLayout gl_left_tool_composite = new GridLayout(1, false);
		left_tool_composite.setLayout(gl_left_tool_composite);

		EvalLeftButton goto_back = new EvalLeftButton(left_tool_composite, SWT.NONE);
		goto_back.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		goto_back.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/back.png"));
		goto_back.setToolTipText(Messages.Button_return);
		goto_back.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				RecommonedEvaluationComposite.this.goBackAction();
			}
		});

		EvalLeftButton refresh_evaluation = new EvalLeftButton(left_tool_composite, SWT.NONE);
		refresh_evaluation.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/refresh.png"));
		refresh_evaluation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		refresh_evaluation.setToolTipText(Messages.Button_refresh);
		refresh_evaluation.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				RecommonedEvaluationComposite.this.refreshTenderInfo();
			}
		});

		right_composite = new Composite(this, SWT.NONE);
		GridLayout gl_right_composite = new GridLayout(1, false);
		gl_right_composite.verticalSpacing = 0;
		gl_right_composite.horizontalSpacing = 0;
		gl_right_composite.marginHeight = 0;
		gl_right_composite.marginWidth = 0;
		right_composite.setLayout(gl_right_composite);
		right_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		scrolledComposite = new ScrolledComposite(right_composite, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		evaluation_table_composite = new Composite(scrolledComposite, SWT.NONE);
		evaluation_table_composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		evaluation_table_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		evaluation_table_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		scrolledComposite.setContent(evaluation_table_composite);
		// Initial minimum size; showRecommonedTable recomputes it after each table rebuild so the
		// scroll bars match the new content.
		scrolledComposite.setMinSize(evaluation_table_composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		Composite composite_5 = new Composite(right_composite, SWT.NONE);
		composite_5.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_5.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		composite_5.setLayout(new GridLayout(1, false));
		submit_result_btn = new EvaluationButton(composite_5, SWT.NONE);
		GridData gd_signBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		submit_result_btn.setLayoutData(gd_signBtn);
		submit_result_btn.setText(Messages.Button_submitEvaluationResult);
		submit_result_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				RecommonedEvaluationComposite.this.submitEvaluationResultAction();
			}
		});

		// Runs last because the refresh it triggers enables the submit button and fills the table
		// area, so both must already exist.
		this.init();
	}

	private void init() {
		this.expertEvaluationStepService = new ExpertEvaluationStepService();
		supplierEvaluationResultService = new SupplierEvaluationResultService();
		supplierOpeningResultService = new SupplierOpeningResultService();
		this.expertService = new ExpertService();
		this.projectRuleService = new ProjectRuleService();
		// Once the column is disposed, the right composite, which grabs extra horizontal space,
		// takes the freed width.
		if (this.hideLeft != null) {
			this.left_tool_composite.dispose();
		}

		this.CURRENT_EXPERT = expertService.getEvaluationStepExpert(this.tenderProjectEntity.getId(), this.evaluationStep);

		// Server log entry for entering this step, recorded under the logged-in user's name.
		ActionLogUtils.addServerLog(this.tenderProjectEntity.getId(), "进入" + this.evaluationStep.getStepName(),
				Constants.USER.getUserName());

		refreshTenderInfo();

		// Scrolling moves 20 pixels per increment; the scrolled area takes focus now and again
		// each time it is activated.
		this.scrolledComposite.getVerticalBar().setIncrement(20);
		this.scrolledComposite.forceFocus();
		this.scrolledComposite.addListener(SWT.Activate, new Listener() {
			public void handleEvent(Event e) {
				scrolledComposite.setFocus();
			}
		});
	}

	/**
	 * 返回按钮事件
	 */
	private void goBackAction() {
		// The listener is optional; without one, both the back button and a successful submission
		// do nothing further.
		if (this.expertEvaluationListener != null) {
			this.expertEvaluationListener.complete();
		}
	}

	/**
	 * 刷新按钮事件
	 */
	private void refreshTenderInfo() {
		// A missing rule is replaced by an empty entity so the table always receives a non-null
		// rule.
		this.tenderProjectRuleEntity = projectRuleService.getProjectRule(this.tenderProjectEntity.getId());
		if (this.tenderProjectRuleEntity == null) {
			this.tenderProjectRuleEntity = new TenderProjectRuleEntity();
		}
		// Must run on every refresh so the unfinished-step check at submit time uses current data.
		this.getNoComplateFilterStep();// 获取当前流程前的未完成项
		this.supplierList = this.getSupplierList();
		// Enabled only with at least one supplier; submit ignores clicks while disabled, so an
		// empty step cannot be submitted.
		if (this.supplierList == null || this.supplierList.size() == 0) {
			this.submit_result_btn.setEnabled(false);
		} else {
			this.submit_result_btn.setEnabled(true);
		}
		showRecommonedTable();
	}

	/**
	 * 面板显示列表
	 */
	private void showRecommonedTable() {
		// Old table widgets are disposed first, otherwise each refresh would stack another table
		// inside the FillLayout.
		Control[] children = this.evaluation_table_composite.getChildren();
		for (Control control : children) {
			control.dispose();
		}
		List<EvaluationStep> recommonedRankList = evaluationStepService.getEvaluationStepListByType(this.tenderProjectEntity.getId(),
				"09");
		// If any step of type "09" exists, the rank table is built for the first such step;
		// otherwise the plain table is used.
		if (recommonedRankList != null && recommonedRankList.size() > 0) {
			this.evaluationTable = new RecommonedRankEvaluationTableComposite(this.evaluation_table_composite, SWT.NONE, recommonedRankList.get(0));
		} else {
			this.evaluationTable = new RecommonedEvaluationTableComposite(this.evaluation_table_composite, SWT.NONE);
		}
		// The table receives the supplier list already enriched by getSupplierList.
		this.evaluationTable.refresh(this.tenderProjectEntity, this.tenderProjectRuleEntity, this.evaluationStep, this.CURRENT_EXPERT.getUser(),
				this.supplierList);
		evaluation_table_composite.layout();
		scrolledComposite.setMinSize(evaluation_table_composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * 获取流程供应商
	 */
	private List<Supplier> getSupplierList() {
		List<Supplier> supplierList = supplierService.getEvaluationStepSupplierList(this.tenderProjectEntity.getId(), this.evaluationStep);
		if (supplierList != null && supplierList.size() > 0) {
			// Opening results with status "01" and all evaluation results for the project are
			// loaded once, then matched to each supplier by supplier id.
			List<SupplierOpeningResult> supplierOpeningResultList = supplierOpeningResultService.getSupplierOpeningResultListByTenderIdAndBidOpeningStatus(
					this.tenderProjectEntity.getId(), "01");
			// 获取供应商评审结果列表
			List<SupplierEvaluationResult> supplierEvaluationResultList = supplierEvaluationResultService
					.getSupplierEvaluationResultListByTenderId(this.tenderProjectEntity.getId());
			for (Supplier supplier : supplierList) {
				SupplierOpeningResult supplierOpeningResult = null;
				if (supplierOpeningResultList != null && supplierOpeningResultList.size() > 0) {
					for (SupplierOpeningResult result : supplierOpeningResultList) {
						if (ObjectUtils.equals(result.getSupplierId(), supplier.getId())) {
							// Mutates the loaded result: an opening result with bid price 100 and
							// no evaluation price ends up with evaluation price 100.
							if (result.getEvaluationPrice() == null) {
								result.setEvaluationPrice(result.getBidPrice());// 评审价格为空时取投标价格
							}
							// The first match wins; later results for the same supplier id are
							// ignored.
							supplierOpeningResult = result;
							break;
						}
					}
				}
				// A blank result carrying only the tender and supplier ids is attached, so every
				// supplier gets a non-null opening result.
				if (supplierOpeningResult == null) {
					// 供应商开标结果数据为空时，新建数据
					supplierOpeningResult = new SupplierOpeningResult();
					supplierOpeningResult.setTenderId(this.tenderProjectEntity.getId());
					supplierOpeningResult.setSupplierId(supplier.getId());
				}
				supplier.setSupplierOpeningResult(supplierOpeningResult);
				// 匹配供应商评审结果
				SupplierEvaluationResult supplierEvaluationResult = null;
				if (supplierEvaluationResultList != null && supplierEvaluationResultList.size() > 0) {
					for (SupplierEvaluationResult evalResult : supplierEvaluationResultList) {
						if (ObjectUtils.equals(evalResult.getSupplierId(), supplier.getId())) {
							supplierEvaluationResult = evalResult;
							break;
						}
					}
				}
				// Same fallback as above: every supplier gets a non-null evaluation result
				// carrying its tender and supplier ids.
				if (supplierEvaluationResult == null) {
					// 供应商评审结果数据为空时，新建数据
					supplierEvaluationResult = new SupplierEvaluationResult();
					supplierEvaluationResult.setTenderId(this.tenderProjectEntity.getId());
					supplierEvaluationResult.setSupplierId(supplier.getId());
				}
				supplier.setSupplierEvaluationResult(supplierEvaluationResult);
			}
		} else {
			this.submit_result_btn.setEnabled(false);
		}
		// A null list becomes empty so callers can call size and iterate without a null check.
		if (supplierList == null) {
			supplierList = new ArrayList<>();
		}
		return supplierList;
	}

	/**
	 * 提交该流程评分结果
	 */
	private void submitEvaluationResultAction() {
		// Clicks are acted on only when the last refresh enabled the button. The expert's status
		// for this step is written as "01" before any check, so it is stored even if a later check
		// or dialog stops the submission.
		if (this.submit_result_btn.getEnabled()) {
			// 专家评标节点进度
			expertEvaluationStepService.updateExpertEvaluationStatus("01", this.tenderProjectEntity.getId(),
					evaluationStep, CURRENT_EXPERT.getUserId());
			// 判断其他项是否已完成
			if (this.checkNoEvaluation()) {
				// 判断当前流程之前的流程是否已经完成
				if (this.noComplateFilterStep != null) {
					// The two dialog buttons are refresh and cancel; choosing refresh reloads the
					// panel, but either way submission ends here and must be started again.
					if (MessageDialog.openConfirm(this.getShell(), Messages.Dialog_warmTips,
							MessageFormat.format(Messages.Tips_preStepNotCompletedBeforeEntry, noComplateFilterStep.getStepName()),
							new String[] { Messages.Button_refresh, Messages.Button_cancel })) {
						this.refreshTenderInfo();
					}
					return;
				}
				// Second confirmation; choosing to continue evaluating returns without saving
				// anything.
				String message = MessageFormat.format(Messages.Button_submitAndEndEvaluation, this.evaluationStep.getStepName());
				if (!MessageDialog.openConfirm(this.getShell(), Messages.Button_submitEvaluationResult, message,
						new String[] { Messages.Button_confirmComplate, Messages.Button_continueEvaluation })) {
					return;
				}
				// The panel only goes back when the table reports a successful save.
				if (this.evaluationTable.submitRecommonedEvaluationResult()) {
					this.goBackAction();
				}
			}
		}
	}

	/**
	 * 判断提交时其他模块是否已完成
	 */
	private boolean checkNoEvaluation() {
		List<EvaluationStep> evaluationStepList = evaluationStepService.getEvaluationStepList(this.tenderProjectEntity.getId());
		StringBuilder notEvaluationComplate = new StringBuilder();
		int notComplateCount = 0;
		notEvaluationComplate.append(Messages.Tips_unComplateProgress);
		notEvaluationComplate.append("\r\n");
		// 跳过类型为01的节点、当前节点以及状态为02的节点
		for (EvaluationStep node : evaluationStepList) {
			// Example: steps X (type "01"), the current step, Y (status "02") and Z (any other
			// status) produce a message listing only "（1）Z", and the method returns false.
			if (node.getStepType().equals("01") || node.getId().equals(this.evaluationStep.getId())
					|| ObjectUtils.equals(node.getStepStatus(), "02")) {
				continue;
			}
			notEvaluationComplate.append("    （");
			notEvaluationComplate.append(notComplateCount + 1);
			notEvaluationComplate.append("）");
			notEvaluationComplate.append(node.getStepName());
			notEvaluationComplate.append("\r\n");

			notComplateCount++;
		}
		notEvaluationComplate.append(Messages.Tips_pleaseWait);
		// The dialog appears only when at least one other step is unfinished; otherwise the method
		// returns true without showing anything.
		if (notComplateCount > 0) {
			MessageDialog.openInformation(this.getShell(), notEvaluationComplate.toString());
			return false;
		}
		return true;
	}

	/**
	 * 获取当前流程之前第一个未完成的流程
	 */
	private void getNoComplateFilterStep() {
		// Only the first step in the returned list is kept, and null is stored when the list is
		// null or empty.
		List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateStepList(this.tenderProjectEntity.getId(), this.evaluationStep.getSortNo());
		if (evaluationStepList != null && evaluationStepList.size() > 0) {
			this.noComplateFilterStep = evaluationStepList.get(0);
		} else {
			this.noComplateFilterStep = null;
		}
	}

	/**
	 * Holds a single listener; calling this again replaces the previous one.
	 */
	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener) {
		this.expertEvaluationListener = expertEvaluationListener;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
