/*
 * Builds one expert's limit-price evaluation screen for one evaluation step. The screen has a left
 * toolbar (back, refresh, view results) and a right area holding a
 * LimitPriceEvaluationTableComposite above save and submit buttons. The constructor reads the
 * project from the Action and the step and hide flag from the parent's data. It then calls init,
 * which creates the services, resolves the current expert, logs entry, updates the expert's step
 * status and calls refreshTenderInfo. Each refresh reloads the project rule, finds the first
 * unfinished filter step and redraws the table with suppliers enriched by their opening and
 * evaluation results. Save and submit both need a bid price limit and delegate persistence to the
 * table; a successful submit hands control to the registered listener.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.action.bean.Action;
import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.common.widget.button.EvaluationButton;
import com.gx.obe.components.core.Constants;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.composite.LimitPriceEvaluationTableComposite;
import com.gx.obe.evaluation.step.dialog.ViewResultDialog;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.formula.PriceParam;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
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

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Subclassing Composite is allowed only because checkSubclass is overridden empty at the end of
 * the class.
 */
public class LimitPriceEvaluationComposite extends Composite {// 限价评标组件
	
	/**
	 * Taken from the Action in the constructor; its id keys every service lookup below.
	 */
	private TenderProjectEntity tenderProjectEntity;// 项目信息

	/**
	 * Read from the parent's "evaluationStep" data, so the parent must set it before construction;
	 * init and every refresh dereference it.
	 */
	private EvaluationStep evaluationStep;// 步骤信息
	/**
	 * Reloaded on each refresh and replaced by an empty entity when the service returns null, so
	 * later getter calls always have an object to call.
	 */
	private TenderProjectRuleEntity tenderProjectRuleEntity;// 项目特殊规则信息
	private SupplierService supplierService = new SupplierService();
	private ProjectRuleService projectRuleService;
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	private ExpertEvaluationStepService expertEvaluationStepService;
	private SupplierOpeningResultService supplierOpeningResultService;
	private SupplierEvaluationResultService supplierEvaluationResultService;
	private ExpertService expertService;
	/**
	 * Set only through addExpertEvaluationListener; while null, going back and a successful submit
	 * do nothing beyond the table work.
	 */
	private ExpertEvaluationListener expertEvaluationListener;// 专家评审监听器

	private Composite price_evaluation_table;
	private EvalLeftButton bidPrice;

	/**
	 * Supplies the number of decimal places used by getPriceScoreRound.
	 */
	private PriceParam priceParam = null;

	private Composite right_composite;

	private Composite evaluationComposite;
	
	private EvaluationButton save_result_btn;
	
	private EvaluationButton submit_result_btn;
	/**
	 * First unfinished filter step found for this step's sort number, recomputed on every refresh;
	 * while non-null it blocks submission.
	 */
	private EvaluationStep noComplateFilterStep = null;
	/**
	 * Expert resolved in init for this project and step; passed to the table and checked for
	 * leadership when viewing results.
	 */
	private Expert CURRENT_EXPERT;
	private LimitPriceEvaluationTableComposite evaluationTable;
	/**
	 * Any non-null value in the parent's "hideLeft" data makes init dispose the whole left
	 * toolbar.
	 */
	private Object hideLeft;
	private Composite left_tool_composite;
	
	public LimitPriceEvaluationComposite(Composite parent, Action action, int style) { 
		super(parent, style);
		LogUtils.logClass(LimitPriceEvaluationComposite.class);
 
		// Two columns with no spacing: the left toolbar column and the right content column that
		// grabs the extra space.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		this.tenderProjectEntity = action.getTenderProject();
		evaluationStep = (EvaluationStep) parent.getData("evaluationStep");// 获取数据
		// Only stored here; init acts on it once the toolbar exists.
		hideLeft = parent.getData("hideLeft");
		 
		left_tool_composite = new Composite(this, SWT.NONE);
		left_tool_composite.setBackground(EvalLeftButton.BG);
		left_tool_composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		left_tool_composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		GridLayout gl_left_tool_composite = new GridLayout(1, false);
		left_tool_composite.setLayout(gl_left_tool_composite);
        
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
		
		EvalLeftButton refresh_evaluation = new EvalLeftButton(left_tool_composite, 2);
		refresh_evaluation.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1)); 
		refresh_evaluation.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/refresh.png"));
		refresh_evaluation.setToolTipText(Messages.Button_refresh);
		refresh_evaluation.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				refreshTenderInfo();
			}
		});
		
		// Starts visible; init later shows it only when the step parameter IS_SHOW_BID_PRICE is
		// true.
		bidPrice = new EvalLeftButton(left_tool_composite, SWT.NONE);
		bidPrice.setToolTipText(Messages.Button_viewBidEvaluationResults);
		bidPrice.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/result.png"));
		bidPrice.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				viewFinalResultAction();
			}
		});
		
		right_composite = new Composite(this, SWT.NONE);
		GridLayout gl_right_composite = new GridLayout(1, false);
		gl_right_composite.marginHeight = 0;
		gl_right_composite.marginWidth = 0;
		right_composite.setLayout(gl_right_composite);
		right_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		evaluationComposite = new Composite(right_composite, SWT.NONE);
		GridData gd_evaluationComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		evaluationComposite.setLayoutData(gd_evaluationComposite);
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.verticalSpacing = 0;
		gl_container.marginHeight = 0;
		gl_container.marginWidth = 0;
		gl_container.horizontalSpacing = 0;
		evaluationComposite.setLayout(gl_container);
		
		// White holder around the table; drawEvaluationTable re-lays it out after every refresh.
		price_evaluation_table = new Composite(evaluationComposite, SWT.NONE);
		GridData gd_price_evaluation_table = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		price_evaluation_table.setLayoutData(gd_price_evaluation_table);
		price_evaluation_table.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_price_evaluation_table = new GridLayout(1, false);
		gl_price_evaluation_table.marginHeight = 0;
		gl_price_evaluation_table.marginWidth = 0;
		price_evaluation_table.setLayout(gl_price_evaluation_table);
		
		evaluationTable = new LimitPriceEvaluationTableComposite(price_evaluation_table, SWT.NONE);
		evaluationTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Button row with two grabbing columns: save is right-aligned in the first and submit
		// left-aligned in the second, so they meet at the centre.
		Composite composite_5 = new Composite(evaluationComposite, SWT.NONE);
		composite_5.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		composite_5.setLayout(new GridLayout(2, false));
		
		save_result_btn = new EvaluationButton(composite_5, SWT.NONE);
		GridData gd_save_result_btn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		save_result_btn.setLayoutData(gd_save_result_btn);
		save_result_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveEvaluationResultAction();
			}
		});
		save_result_btn.setText(Messages.Button_saveEvaluationResult);
		
		submit_result_btn = new EvaluationButton(composite_5, SWT.NONE);
		GridData gd_signBtn = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		submit_result_btn.setLayoutData(gd_signBtn);
		submit_result_btn.setText(Messages.Button_submitEvaluationResult);
		submit_result_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				submitEvaluationResultAction();
			}
		});
		// Runs last because it refreshes the table and toggles bidPrice, both of which must
		// already be built.
		init();
	}

	private void init() {
		expertEvaluationStepService = new ExpertEvaluationStepService(); // 专家步骤服务
		supplierEvaluationResultService = new SupplierEvaluationResultService();// 供应商评审结果
		supplierOpeningResultService = new SupplierOpeningResultService();// 开标结果
		expertService = new ExpertService();
		projectRuleService = new ProjectRuleService();
		// Disposing the toolbar also disposes its child bidPrice, which is why the visibility
		// update below checks isDisposed.
		if(hideLeft != null) {
			left_tool_composite.dispose();
		}
		// The expert must be resolved first: the status update just below and the table refresh
		// both use it.
		this.CURRENT_EXPERT = expertService.getEvaluationStepExpert(tenderProjectEntity.getId(), evaluationStep);// 获取当前步骤的专家
		ActionLogUtils.addServerLog(tenderProjectEntity.getId(), "进入" + evaluationStep.getStepName(), Constants.USER.getUserName());
		// Marks this expert's status for the step with code "01" before any data is loaded.
		expertEvaluationStepService.updateExpertEvaluationStatus("01", tenderProjectEntity.getId(),evaluationStep, CURRENT_EXPERT.getUserId());// 更改专家评审步骤状态
		refreshTenderInfo();
		// A missing parameter (null) is treated as false, so the result button is hidden.
		Boolean isShowBidPrice = (Boolean) evaluationStep.getEvaluationParamByKey("IS_SHOW_BID_PRICE", Boolean.class);
		if(!bidPrice.isDisposed()) {
			bidPrice.setVisible(isShowBidPrice != null ? isShowBidPrice : false);
		}
	}

	/**
	 * Leaving the screen is entirely delegated to the listener; with none registered, the back
	 * button has no effect.
	 */
	private void goBackAction() {
		if (expertEvaluationListener != null) {
			expertEvaluationListener.complete();
		}
	}
	
	/**
	 * Order matters: the rule is loaded first because the table draw receives it. The filter-step
	 * check runs before the draw so noComplateFilterStep is current for the next submit.
	 */
	private void refreshTenderInfo() {
		tenderProjectRuleEntity = projectRuleService.getProjectRule(tenderProjectEntity.getId());// 获取项目特殊规则
		if (tenderProjectRuleEntity == null) {
			tenderProjectRuleEntity = new TenderProjectRuleEntity();
		}
		getNoComplateFilterStep();// 获取第一个未完成的筛选步骤
		showEvalPriceComposite();
	}

	/**
	 * Leaders ("1") get "01" for both view flags and a null user id. Other experts take each flag
	 * from the project rule, falling back to the property file and then "01", and pass their own
	 * user id to the dialog.
	 */
	private void viewFinalResultAction() {
		String viewOpenResult = "01";
		String viewEvalResult = "01";
		String expertSelfUserId = null;
		if (!"1".equals(CURRENT_EXPERT.getIsLeader())) { // 非组长才受规则控制，否则都可以查看
			viewOpenResult = tenderProjectRuleEntity.getViewBidPrice();
			if (StringUtils.isEmpty(viewOpenResult)) {
				viewOpenResult = PropertiesUtils.getProperty("viewOpenResult","01");
			}
			viewEvalResult = tenderProjectRuleEntity.getViewPriceScore();
			if (StringUtils.isEmpty(viewEvalResult)) {
				viewEvalResult = PropertiesUtils.getProperty("viewEvalResult","01");
			}
			expertSelfUserId = CURRENT_EXPERT.getUserId();
		}
		ViewResultDialog viewResultDialog = new ViewResultDialog(getShell(),tenderProjectEntity, viewOpenResult,viewEvalResult, expertSelfUserId);
		viewResultDialog.open();
	}

	/********* 价格录入界面 ************************************************************************************/
	private void showEvalPriceComposite() {
		drawEvaluationTable(); // 绘制评标列表
		right_composite.layout();
	}

	private void drawEvaluationTable() {// 渲染评标界面
		// getSupplierList is evaluated as an argument before the table refresh, so the submit
		// button's enabled state is already updated when the table redraws.
		evaluationTable.refresh(tenderProjectEntity, tenderProjectRuleEntity, evaluationStep, CURRENT_EXPERT, getSupplierList());
		price_evaluation_table.layout();
	}

	/**
	 * Fetches suppliers for this step. If any exist, it enables submit and loads, once each, the
	 * opening results with status "01" and all evaluation results for the project. For every
	 * supplier it attaches the first opening result and the first evaluation result whose supplier
	 * id matches, or a new blank entity carrying the tender and supplier ids. Otherwise it
	 * disables submit.
	 */
	private List<Supplier> getSupplierList() {// 获取供应商集合
		List<Supplier> supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
		if (supplierList != null && supplierList.size() > 0) {
			submit_result_btn.setEnabled(true);
			List<SupplierOpeningResult> supplierOpeningResultList = supplierOpeningResultService.getSupplierOpeningResultListByTenderIdAndBidOpeningStatus(tenderProjectEntity.getId(),"01");// 开标结果列表
			List<SupplierEvaluationResult> supplierEvaluationResultList = supplierEvaluationResultService.getSupplierEvaluationResultListByTenderId(tenderProjectEntity.getId());// 查询评标结果
			SupplierOpeningResult supplierOpeningResult = null;
			SupplierEvaluationResult supplierEvaluationResult = null;
			for (Supplier supplier : supplierList) {
				// Reset per supplier so a match from the previous supplier is never carried over.
				supplierOpeningResult = null;
				if (supplierOpeningResultList != null && supplierOpeningResultList.size() > 0) {
					for (SupplierOpeningResult sor : supplierOpeningResultList) {// 查询供应商开标结果
						if (ObjectUtils.equals(sor.getSupplierId(),supplier.getId())) {
							supplierOpeningResult = sor;
							// Mutates the loaded result in place: a supplier bidding 100.00 with
							// no evaluation price is shown with an evaluation price of 100.00.
							if (supplierOpeningResult.getEvaluationPrice() == null) {// 先取评标价，如果评标价为空则取投标价格
								supplierOpeningResult.setEvaluationPrice(supplierOpeningResult.getBidPrice());
							}
							break;
						}
					}
				}
				if (supplierOpeningResult == null) {// 没有开标结果时单独设置供应商
					supplierOpeningResult = new SupplierOpeningResult();
					supplierOpeningResult.setTenderId(tenderProjectEntity.getId());
					supplierOpeningResult.setSupplierId(supplier.getId());
				}
				supplier.setSupplierOpeningResult(supplierOpeningResult);
				// Reset per supplier for the same reason as the opening result above.
				supplierEvaluationResult = null;
				if (supplierEvaluationResultList != null && supplierEvaluationResultList.size() > 0) {
					for (SupplierEvaluationResult ser : supplierEvaluationResultList) {// 查询专家评标结果
						if (ObjectUtils.equals(ser.getSupplierId(),supplier.getId())) {
							supplierEvaluationResult = ser;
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
		// Callers always get a list; a null service result becomes an empty one.
		if(supplierList == null) {
			supplierList = new ArrayList<Supplier>();
		}
		return supplierList;
	}

	/**
	 * Delegates to BigDecimalUtils with priceParam's score point as the scale; with 2 places,
	 * 87.456 becomes 87.46.
	 */
	public BigDecimal getPriceScoreRound(BigDecimal priceScore) {// 价格得分四舍五入
		return BigDecimalUtils.round(priceScore, priceParam.getPriceScorePoint());
	}

	private void saveEvaluationResultAction() {// 保存评标结果
		if (save_result_btn.getEnabled()) {// 如果按钮已变灰，不执行该动作
			// Without a bid price limit on the project, nothing is saved and the user is told the
			// limit is not set.
			if(tenderProjectEntity.getBidPriceLimit() == null) {
				MessageDialog.openInformation(getShell(), MessageFormat.format(Messages.Tips_notSetFormat, Messages.TenderLimit));
				return;
			}
			// Persistence is done by the table; this method only reports the outcome.
			boolean saveSuccess = evaluationTable.savePriceEvaluationResult();
			if (saveSuccess) {
				MessageDialog.openShortMessage(Messages.Tips_saveEvalResultSuccess);
			} else {
				MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips, Messages.Tips_saveEvalResultFailed);
			}
		}
	}

	/**
	 * Steps run in this order: limit check, save (abort on failure), then for order-review rule
	 * "04" a check for unfinished earlier steps. Next comes the unfinished filter step block, then
	 * the confirmation, then the submit through the table, and on success goBackAction.
	 */
	private void submitEvaluationResultAction() {// 提交评标结果
		if (submit_result_btn.getEnabled()) {// 如果按钮已变灰，不执行该动作
			if(tenderProjectEntity.getBidPriceLimit() == null) {
				MessageDialog.openInformation(getShell(), MessageFormat.format(Messages.Tips_notSetFormat, Messages.TenderLimit));
				return;
			}
			// Saving first means an aborted submit below still keeps the entered prices.
			boolean saveSuccess = evaluationTable.savePriceEvaluationResult();
			if (!saveSuccess) {
				MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips, Messages.Tips_saveEvalResultFailed);
				return;
			}
			boolean isFreeProgress = ObjectUtils.equals(tenderProjectRuleEntity.getOrderReview(),"04");
			if (isFreeProgress) {
				List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateStepList(tenderProjectEntity.getId(),evaluationStep.getSortNo());
				// 提交时验证之前的步骤是否都已提交，未提交则提示第一个未提交的步骤
				if (evaluationStepList != null && evaluationStepList.size() > 0) {
					// Only the first unfinished step's name is shown, and submission stops.
					MessageDialog.openWarning(getShell(),Messages.Dialog_warmTips,MessageFormat.format(Messages.Tips_saveAllComplate,evaluationStepList.get(0).getStepName()));
					return;
				}
			}
			if (noComplateFilterStep != null) {
				// The dialog offers Refresh or Cancel; Refresh re-runs refreshTenderInfo, which
				// recomputes noComplateFilterStep, but either choice ends this submit attempt, so
				// the user must press submit again.
				if (MessageDialog.openConfirm(getShell(), Messages.Dialog_warmTips, MessageFormat.format(Messages.Tips_preStepNotCompletedBeforeEntry, noComplateFilterStep.getStepName()),new String[] { Messages.Button_refresh, Messages.Button_cancel })) {
					refreshTenderInfo();
				}
				return;
			}
			String message = MessageFormat.format(Messages.Tips_submitEvaluationResult, evaluationStep.getStepName());
			// The second button (continue evaluation) returns without submitting; the data was
			// already saved above.
			if (!MessageDialog.openConfirm(getShell(), Messages.Button_submitEvaluationResult, message, new String[] { Messages.Button_confirmComplate, Messages.Button_continueEvaluation })) {
				return;
			}
			boolean isSubmitSuccess = evaluationTable.submitPriceEvaluationResult();
			if (isSubmitSuccess) {
				// After a successful submit the listener is notified the same way as pressing
				// back.
				goBackAction();// 回退
			} else {
				MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips, Messages.Tips_submitEvalResultFailed);
			}

		}
	}

	/**
	 * Returns nothing: it stores the first unfinished filter step at or relative to this step's
	 * sort number in noComplateFilterStep, or null when the list is null or empty.
	 */
	private void getNoComplateFilterStep() {// 验证步骤是否完成信息提交
		List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateFilterStepList(tenderProjectEntity.getId(), evaluationStep.getSortNo());
		if (evaluationStepList != null && evaluationStepList.size() > 0) {
			noComplateFilterStep = evaluationStepList.get(0);
		} else {
			noComplateFilterStep = null;
		}
	}
	
	/**
	 * Empty override lets SWT accept this subclass of Composite.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Holds a single listener; a later call replaces the earlier one.
	 */
	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener) {
		this.expertEvaluationListener = expertEvaluationListener;

	}
}
