/*
 * Builds the screen where an expert works on one recommend-rank evaluation step: a left toolbar
 * with back and refresh buttons, and a right area holding a RecommendRankEvaluationTableComposite
 * above save and submit buttons. The constructor lays out the widgets and then calls init. init
 * logs entry, records status code "01" for this expert and step, and does the first refresh. Each
 * refresh first reloads the pending filter step into noComplateFilterStep, then rebuilds the
 * supplier list joined with opening and evaluation results and hands it to the table. Submit uses
 * that cached filter step, delegates the save to the table, and on success notifies the registered
 * ExpertEvaluationListener.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.action.bean.Action;
import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.composite.RecommendRankEvaluationTableComposite;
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
import com.gx.obe.web.service.SupplierEvaluationResultService;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.utils.ActionLogUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class RecommendRankEvaluationComposite extends Composite {
	private Composite left_tool_composite;
	private EButton submit_result_btn;
	private SupplierService supplierService = new SupplierService();
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	private ExpertEvaluationStepService expertEvaluationStepService;
	private SupplierOpeningResultService supplierOpeningResultService;
	private SupplierEvaluationResultService supplierEvaluationResultService;
	private ExpertEvaluationListener expertEvaluationListener;
	private Composite rank_evaluation_table;
	private Composite right_composite;
	private EButton save_result_btn;
	private RecommendRankEvaluationTableComposite evaluationTable;
	private TenderProjectEntity tenderProjectEntity;
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	private EvaluationStep evaluationStep;
	/**
	 * Only whether this is null matters: any non-null parent "hideLeft" value makes init dispose
	 * the left toolbar.
	 */
	private Object hideLeft;
	/**
	 * Taken from the parent's "expert" data; its user id keys the status update, and the expert is
	 * passed to every table refresh.
	 */
	private Expert CURRENT_EXPERT;
	/**
	 * First incomplete filter step ordered before the current step, or null; set on every refresh
	 * and read by submit, so it can be stale until the next refresh.
	 */
	private EvaluationStep noComplateFilterStep = null;

	/**
	 * The parent must already carry "evaluationStep" and "expert" data, because init dereferences
	 * both without a null check.
	 */
	public RecommendRankEvaluationComposite(Composite parent, Action action, int style) {
		super(parent, style);
		LogUtils.logClass(RecommendRankEvaluationComposite.class);
		// Two columns: the left toolbar and the right content area, with no spacing or margins
		// between them.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		tenderProjectEntity = action.getTenderProject();
		tenderProjectRuleEntity = action.getTenderProjectRule();
		evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		this.CURRENT_EXPERT = (Expert) parent.getData("expert");
		this.hideLeft = parent.getData("hideLeft");
		this.left_tool_composite = new Composite(this, SWT.NONE);
		left_tool_composite.setBackground(EvalLeftButton.BG);

		// INHERIT_FORCE makes the toolbar buttons draw on the toolbar's background colour.
		left_tool_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		left_tool_composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));

		GridLayout gl_left_tool_composite = new GridLayout(1, false);
		left_tool_composite.setLayout(gl_left_tool_composite);

		final EvalLeftButton goto_back = new EvalLeftButton(left_tool_composite, SWT.TOGGLE);
		goto_back.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		goto_back.setImage(ResourceManager
				.getPluginImage("com.gx.obe.evaluation", "icons/back.png"));
		goto_back.setToolTipText(Messages.Button_return);
		goto_back.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				goBackAction();
			}
		});

		final EvalLeftButton refresh_evaluation = new EvalLeftButton(left_tool_composite, SWT.TOGGLE);
		refresh_evaluation.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		refresh_evaluation.setImage(ResourceManager
				.getPluginImage("com.gx.obe.evaluation", "icons/refresh.png"));
		refresh_evaluation.setToolTipText(Messages.Button_refresh);
		refresh_evaluation.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				refreshTenderInfo();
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


		rank_evaluation_table = new Composite(right_composite, SWT.NONE);
		rank_evaluation_table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		rank_evaluation_table.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_price_evaluation_table = new GridLayout(1,false);
		gl_price_evaluation_table.marginHeight = 0;
		gl_price_evaluation_table.marginWidth = 0;
		rank_evaluation_table.setLayout(gl_price_evaluation_table);

		// Created empty; drawEvaluationTable fills it with refresh on every refresh.
		evaluationTable = new RecommendRankEvaluationTableComposite(rank_evaluation_table, SWT.NONE);
		evaluationTable.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
		

		Composite composite_5 = new Composite(right_composite, SWT.NONE);
		composite_5.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		composite_5.setLayout(new GridLayout(2, false));

		save_result_btn = new EButton(composite_5, SWT.CHECK);
		save_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		GridData gd_save_result_btn = new GridData(SWT.END, SWT.CENTER, true, false, 1, 1);
		gd_save_result_btn.widthHint = 200;
		gd_save_result_btn.heightHint = 35;
		save_result_btn.setLayoutData(gd_save_result_btn);
		// The handler checks the button's enabled state itself before saving.
		save_result_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				saveEvaluationResultAction();
			}
		});
		save_result_btn.setText(Messages.Button_saveEvaluationResult);

		submit_result_btn = new EButton(composite_5, SWT.CHECK);
		submit_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		GridData gd_signBtn = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_signBtn.heightHint = 35;
		gd_signBtn.widthHint = 200;
		submit_result_btn.setLayoutData(gd_signBtn);
		submit_result_btn.setText(Messages.Button_submitEvaluationResult);
		// The handler returns at once while submit is disabled, which getSupplierList sets
		// whenever the supplier list is empty.
		submit_result_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				submitEvaluationResultAction();
			}
		});
		// Runs last because it disposes the toolbar and refreshes the table, so every widget must
		// exist first.
		init();
	}

	private void init() {
		this.expertEvaluationStepService = new ExpertEvaluationStepService();
		this.supplierEvaluationResultService = new SupplierEvaluationResultService();
		this.supplierOpeningResultService = new SupplierOpeningResultService();
		// Disposing after construction leaves the right composite alone in the grid, taking the
		// full width.
		if (hideLeft != null) {
			left_tool_composite.dispose();
		}
		ActionLogUtils.addServerLog(tenderProjectEntity.getId(), new StringBuilder("进入")
				.append(evaluationStep.getStepName()).toString(), Constants.USER.getUserName());
		// Sent on each construction, before the first refresh, with the current step and the
		// expert's user id.
		expertEvaluationStepService.updateExpertEvaluationStatus(
				"01",
				tenderProjectEntity.getId(), evaluationStep, CURRENT_EXPERT.getUserId());
		refreshTenderInfo();
	}

	/**
	 * Closes the step through the listener. Nothing happens if no listener was registered. Also
	 * reached after a successful submit.
	 */
	private void goBackAction() {
		if (expertEvaluationListener != null) {
			expertEvaluationListener.complete();
		}
	}

	/**
	 * The filter step is loaded before the table is redrawn, so submit sees the state from the
	 * same refresh.
	 */
	private void refreshTenderInfo() {
		getNoComplateFilterStep();
		showEvalPriceComposite();
	}

	private void showEvalPriceComposite() {
		drawEvaluationTable();
		right_composite.layout();
	}
	private void drawEvaluationTable(){
		evaluationTable.refresh(tenderProjectEntity, CURRENT_EXPERT,evaluationStep,getSupplierList());
		rank_evaluation_table.layout();
	}
	/**
	 * Joins each supplier of the step with its opening result (status "01") and its evaluation
	 * result for the tender, matching on supplier id. For example, with suppliers A and B, if only
	 * A has an opening result whose evaluationPrice is null and bidPrice is 100, A's
	 * evaluationPrice becomes 100 in place. B gets a new result carrying just the tender id and
	 * supplier id. The submit button is enabled only when the list is non-empty.
	 */
	private List<Supplier> getSupplierList() {
		// 查询出当前步骤的供应商列表
		List<Supplier> supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
		if (supplierList != null && supplierList.size() > 0) {
			submit_result_btn.setEnabled(true);
			// 查询招标项目供应商评标价格对象
			List<SupplierOpeningResult> supplierOpeningResultList = supplierOpeningResultService.getSupplierOpeningResultListByTenderIdAndBidOpeningStatus(tenderProjectEntity.getId(),
					"01");
			List<SupplierEvaluationResult> supplierEvaluationResultList = supplierEvaluationResultService.getSupplierEvaluationResultListByTenderId(tenderProjectEntity.getId());
			for (Supplier supplier : supplierList) {
				SupplierOpeningResult supplierOpeningResult = null;
				if (supplierOpeningResultList != null && supplierOpeningResultList.size() > 0) {
					for (SupplierOpeningResult result : supplierOpeningResultList) {
						// The first match wins; later results with the same supplier id are
						// ignored.
						if (ObjectUtils.equals(result.getSupplierId(), supplier.getId())) {
							supplierOpeningResult = result;
							// Writes into the fetched object, so the table shows the bid price as
							// the evaluation price until one is set.
							if (supplierOpeningResult.getEvaluationPrice() == null) {
								supplierOpeningResult.setEvaluationPrice(supplierOpeningResult.getBidPrice());
							}
							break;
						}
					}
				}
				if (supplierOpeningResult == null) {
					supplierOpeningResult = new SupplierOpeningResult();
					supplierOpeningResult.setTenderId(tenderProjectEntity.getId());
					supplierOpeningResult.setSupplierId(supplier.getId());
				}
				supplier.setSupplierOpeningResult(supplierOpeningResult);
				// 查询供应商评标结果
				SupplierEvaluationResult supplierEvaluationResult = null;
				if (supplierEvaluationResultList != null && supplierEvaluationResultList.size() > 0) {
					for (SupplierEvaluationResult evalResult : supplierEvaluationResultList) {
						if (ObjectUtils.equals(evalResult.getSupplierId(), supplier.getId())) {
							supplierEvaluationResult = evalResult;
							break;
						}
					}
				}
				if (supplierEvaluationResult == null) {
					supplierEvaluationResult = new SupplierEvaluationResult();
					supplierEvaluationResult.setTenderId(tenderProjectEntity.getId());
					supplierEvaluationResult.setSupplierId(supplier.getId());
				}
				supplier.setSupplierEvaluationResult(supplierEvaluationResult);
			}
		} else {
			submit_result_btn.setEnabled(false);
		}
		// Null becomes an empty list, so the table always receives a list.
		if (supplierList == null) {
			supplierList = new ArrayList<Supplier>();
		}
		return supplierList;
	}


	/**
	 * Saving is entirely the table's job; this only reports the outcome, with a short message on
	 * success and a dialog on failure.
	 */
	private void saveEvaluationResultAction() {
		if (save_result_btn.getEnabled()) {
			// 保存评审结果
			boolean saveSuccess = evaluationTable.saveRecommendRankEvaluationResult();
			if (saveSuccess) {
				MessageDialog.openShortMessage(Messages.Tips_saveEvalResultSuccess);
			} else {
				// 保存失败
				MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips,
						Messages.Tips_saveEvalResultFailed);
			}
		}
	}

	/**
	 * Order of the checks: the free-progress rule, then the pending filter step, then the table
	 * submit. Any failed check returns without closing the step.
	 */
	private void submitEvaluationResultAction() {
		if (!submit_result_btn.getEnabled()) {
			return;
		}
		// Rule code "04" is the case the comment below calls free progress. Only in that case must
		// earlier steps be complete.
		boolean isFreeProgress = ObjectUtils.equals(
				tenderProjectRuleEntity.getOrderReview(),
				"04");
		if (isFreeProgress) {
			// 自由推进 操作步骤
			List<EvaluationStep> evaluationStepList = evaluationStepService
					.getNotComplateStepList(tenderProjectEntity.getId(),
							evaluationStep.getSortNo());
			// Only the first incomplete step is named in the warning.
			if (evaluationStepList != null && evaluationStepList.size() > 0) {
				MessageDialog.openWarning(getShell(),
						Messages.Dialog_warmTips,
						MessageFormat.format(
								Messages.Tips_saveAllComplate,
								evaluationStepList.get(0).getStepName()));
				return;
			}
		}
		// 前置筛选步骤未完成时提示刷新
		if (noComplateFilterStep != null) {
			// The dialog offers Refresh or Cancel. Refresh reloads the data, but submit returns
			// either way, so the expert must press submit again.
			if (MessageDialog.openConfirm(
					getShell(),
					Messages.Dialog_warmTips,
					MessageFormat.format(
							Messages.Tips_preStepNotCompletedBeforeEntry,
							noComplateFilterStep.getStepName()),
					new String[] { Messages.Button_refresh,
							Messages.Button_cancel })) {
				refreshTenderInfo();
			}
			return;
		}
		// On failure the step stays open; on success goBackAction hands control back to the
		// listener.
		if (!evaluationTable.submitRecommendRankEvaluationResult()) {
			MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips,
					Messages.Tips_submitEvalResultFailed);
			return;
		}
		goBackAction();
	}

	/**
	 * Takes the first step the service returns for this tender and sort number, or null when there
	 * is none, replacing any earlier value.
	 */
	private void getNoComplateFilterStep() {
		List<EvaluationStep> evaluationStepList = evaluationStepService
				.getNotComplateFilterStepList(
						tenderProjectEntity.getId(),
						evaluationStep.getSortNo());
		if (evaluationStepList != null && evaluationStepList.size() > 0) {
			noComplateFilterStep = evaluationStepList.get(0);
		} else {
			noComplateFilterStep = null;
		}
	}

	/**
	 * Holds a single listener; a later call replaces the earlier one.
	 */
	public void addExpertEvaluationListener(
			ExpertEvaluationListener expertEvaluationListener) {
		this.expertEvaluationListener = expertEvaluationListener;
	}

	/**
	 * SWT rejects subclasses of its widgets through checkSubclass; the empty override allows this
	 * subclass of Composite.
	 */
	@Override
	protected void checkSubclass() {
	}

	
}
