/*
 * Builds the SWT frame for one evaluation step. A narrow left strip holds back, refresh and
 * bid-price buttons, and a right work area holds a bordered table region above save and submit
 * buttons. The constructor only lays out widgets and wires mouse-up handlers. refresh must run
 * before any handler does, because the handlers read the project, step, rule and expert fields
 * that it and refreshTenderInfo fill in. Submitting checks that earlier steps are complete, then
 * asks for confirmation, and going back notifies the one registered listener.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.action.bean.EAction;
import com.gx.obe.action.utils.ActionUtil;
import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.evaluation.step.action.ViewBidPriceEvaluationResultAction;
import com.gx.obe.evaluation.step.inter.IEvaluationService;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.RoundBorderLineListener;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 单个评审步骤的父类
 */
public class SingleEvaluationComposite extends Composite implements IEvaluationService {
	private EvalLeftButton bidPriceButton;
	private EvalLeftButton refreshButton;
	protected EButton save_result_btn;
	protected EButton submit_result_btn;
	protected Composite price_evaluation_table;
	
	/**
	 * Holds at most one listener; while it is null, the back button does nothing.
	 */
	private ExpertEvaluationListener expertEvaluationListener;
	protected TenderProjectEntity tenderProjectEntity; // 当前评审项目
	protected EvaluationStep evaluationStep; // 当前评审步骤
	protected TenderProjectRuleEntity tenderProjectRuleEntity; // 项目规则
	/**
	 * Stays null until refreshTenderInfo first runs; viewBidPice passes it to the action as
	 * "expert".
	 */
	protected Expert curExpert;
	private Composite left_tool_composite;
	
	/**
	 * 创建单个评审窗体框架
	 * @param parent：父窗体
	 * @param style：样式
	 */
	public SingleEvaluationComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(SingleEvaluationComposite.class);
		
		// Two columns, the tool strip and the work area, with no spacing or margins so they sit
		// flush.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		
		// 左侧按钮
		left_tool_composite = new Composite(this, SWT.NONE);
		left_tool_composite.setBackground(EvalLeftButton.BG);
		// INHERIT_FORCE makes every child button draw the strip's background instead of its own.
		left_tool_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		// Fills vertically but does not grab horizontal space, so the strip is only as wide as its
		// buttons.
		left_tool_composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		GridLayout gl_left_tool_composite = new GridLayout(1, false);
		left_tool_composite.setLayout(gl_left_tool_composite);
		
		// 返回按钮
		EvalLeftButton goto_back = new EvalLeftButton(left_tool_composite, SWT.TOGGLE);
		goto_back.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				goBackAction();
			}
		});
		goto_back.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		goto_back.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/back.png"));
		goto_back.setToolTipText(Messages.Button_return);
		
		// 刷新按钮
		refreshButton = new EvalLeftButton(left_tool_composite, SWT.TOGGLE);
		refreshButton.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/refresh.png"));
		refreshButton.setToolTipText(Messages.Button_refresh);
		
		// Unlike back and refresh, this button is created without SWT.TOGGLE.
		bidPriceButton = new EvalLeftButton(left_tool_composite, SWT.NONE);
		bidPriceButton.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/bidPrice.png"));
		bidPriceButton.setToolTipText("查看报价（得分）");
		
		// 右侧工作区域		
		// 评审窗体
		Composite evaluationComposite = new Composite(this, SWT.NONE);
		evaluationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.verticalSpacing = 0;
		gl_container.marginHeight = 0;
		gl_container.marginWidth = 0;
		gl_container.horizontalSpacing = 0;
		evaluationComposite.setLayout(gl_container);
		
		// 评审表格区域
		price_evaluation_table = new Composite(evaluationComposite, SWT.NONE);
		price_evaluation_table.addPaintListener(new RoundBorderLineListener(ColorConstants.BORDER_LINE_COLOR));
		GridLayout gl_price_evaluation_table = new GridLayout(1, false);
		gl_price_evaluation_table.verticalSpacing = 0;
		gl_price_evaluation_table.horizontalSpacing = 0;
		// The 1-pixel margins leave room for the rounded border that the paint listener draws
		// around the edge.
		gl_price_evaluation_table.marginHeight = 1;
		gl_price_evaluation_table.marginWidth = 1;
		price_evaluation_table.setLayout(gl_price_evaluation_table);
		price_evaluation_table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		price_evaluation_table.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		// In this two-column bottom bar both cells grab width, with save aligned right and submit
		// aligned left, so the pair meets at the centre.
		Composite composite_5 = new Composite(evaluationComposite, SWT.NONE);
		composite_5.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		composite_5.setLayout(new GridLayout(2, false));
		save_result_btn = new EButton(composite_5, SWT.CHECK);
		GridData gd_save_result_btn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_save_result_btn.widthHint = 200;
		gd_save_result_btn.heightHint = 35;
		save_result_btn.setLayoutData(gd_save_result_btn);
		save_result_btn.setText(Messages.Button_saveEvaluationResult);
		save_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		
		submit_result_btn = new EButton(composite_5, SWT.CHECK);
		GridData gd_signBtn = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_signBtn.heightHint = 35;
		gd_signBtn.widthHint = 200;
		submit_result_btn.setLayoutData(gd_signBtn);
		submit_result_btn.setText(Messages.Button_submitEvaluationResult);
		submit_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		
		// Runs last because the handlers attach to buttons that must already exist; calling it
		// earlier would hit null fields.
		initListener();
	}
	
	public void refresh(TenderProjectEntity tenderProjectEntity, EvaluationStep evaluationStep, 
			TenderProjectRuleEntity tenderProjectRuleEntity, boolean isHideLeft) {
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
		this.tenderProjectRuleEntity = tenderProjectRuleEntity;
		
		// 是否显示左侧的导航切换
		left_tool_composite.setVisible(!isHideLeft);
		// setVisible alone still reserves the strip's column; exclude makes GridLayout skip it so
		// the work area can widen.
		GridData gd = (GridData)left_tool_composite.getLayoutData();
		gd.exclude = isHideLeft;
		
		// Reloads the expert on every refresh, so curExpert always matches the step just set.
		refreshTenderInfo();
	}
	
	/**
	 * 更新当前评审步骤专家信息
	 */
	protected void refreshTenderInfo() {
		// The lookup must come first because the status update needs the returned expert's user
		// id. It marks that expert's status for this project and step with the code "01".
		curExpert = expertService.getEvaluationStepExpert(tenderProjectEntity.getId(), evaluationStep);
		expertEvaluationStepService.updateExpertEvaluationStatus("01", 
				tenderProjectEntity.getId(), evaluationStep, curExpert.getUserId());
	}
	
	/**
	 * 注册按钮事件
	 */
	private void initListener() {
		// Refresh only re-runs the expert lookup and status update; the project, step and rule
		// stay as refresh last set them.
		refreshButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				refreshTenderInfo();
			}
		});
		
		bidPriceButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				viewBidPice();
			}
		});
		
		save_result_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				saveEvaluationResultAction();
			}
		});
		
		submit_result_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				submitEvaluationResultAction();
			}
		});
	}
	
	/**
	 * 返回
	 */
	protected void goBackAction() {
		if (expertEvaluationListener != null) {
			expertEvaluationListener.complete();
		}
	}
	
	/**
	 * 查看投标报价
	 */
	public void viewBidPice() {
		// The action is looked up by class name and gets the step, project and expert as data. The
		// shell is passed as its parent for any dialogs it opens.
		EAction action = ActionUtil.getEAction(ViewBidPriceEvaluationResultAction.class.getName());
		action.setData("evaluationStep", evaluationStep);
		action.setTenderProject(tenderProjectEntity);
		action.setData("expert", curExpert);
		action.setName("查看价格");
		action.setParent(getShell());
		action.run();
	}
	
	/**
	 * 保存评审结果
	 */
	protected void saveEvaluationResultAction() {
		// 检测本按钮是否可用，不可用则不处理
		if (!save_result_btn.getEnabled()) {
			return;
		}
	}
	
	/**
	 * 本步骤评审完成，本步骤专家完成评审，非专家本步骤未完成提示确定/继续评审
	 * @return boolean
	 */
	protected boolean submitEvaluationResultAction() {
		// 检测本按钮是否可用，可用进行提交，不可用原因无权处理
		if (!submit_result_btn.getEnabled()) {
			return false;
		}
		
		// Only under the "04" order-review rule, any unfinished step before this step's sortNo
		// blocks submission outright. The warning names the first step in the list.
		if (ObjectUtils.equals(tenderProjectRuleEntity.getOrderReview(), "04")) {
			// 判断前面的步骤是否已经提交完成
			List<EvaluationStep> evaluationStepList = evaluationStepService
					.getNotComplateStepList(tenderProjectEntity.getId(), evaluationStep.getSortNo());
			if (evaluationStepList != null && evaluationStepList.size() > 0) {
				MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips,
						MessageFormat.format(Messages.Tips_saveAllComplate, evaluationStepList.get(0).getStepName()));
				return false;
			}
		}
		
		// 判断前面的步骤是否已经提交完成
		List<EvaluationStep> evaluationStepList = evaluationStepService
				.getNotComplateFilterStepList(tenderProjectEntity.getId(), evaluationStep.getSortNo());
		if (CollectionUtils.isNotNull(evaluationStepList)) {
			if (MessageDialog.openConfirm(getShell(), Messages.Dialog_warmTips,
					MessageFormat.format(Messages.Tips_preStepNotCompleted, evaluationStepList.get(0).getStepName()),
					new String[] {Messages.Button_refresh, Messages.Button_cancel})) {
				refreshTenderInfo();
				return false;
			}
		}
		
		String message = MessageFormat.format(Messages.Tips_submitEvaluationResult, evaluationStep.getStepName());
		// The two labels are "confirm complete" and "continue evaluation"; choosing to continue
		// returns false.
		if (!MessageDialog.openConfirm(getShell(), Messages.Button_submitEvaluationResult, message, 
				new String[] {Messages.Button_confirmComplate, Messages.Button_continueEvaluation})) {
			return false;
		}
		return true;
	}
	
	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener) {
		// Overwrites any listener set earlier rather than adding a second one.
		this.expertEvaluationListener = expertEvaluationListener;
	}

	/**
	 * 允许对SWT控件进行子类化
	 */
	protected void checkSubclass() { }
}
