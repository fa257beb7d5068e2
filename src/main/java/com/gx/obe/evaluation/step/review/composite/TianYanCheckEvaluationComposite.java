/*
 * Builds an SWT screen on which the current expert reviews the suppliers of one evaluation step.
 * The screen has a left column of back, refresh and view-result buttons, and a right area whose
 * StackLayout switches between a price-correction panel and a scrollable review table with save
 * and submit buttons. The constructor reads the step, the menu and the hide flag from the parent's
 * data and builds the widgets. Its last step, init(), creates the services, resolves the expert
 * and calls refreshTenderInfo(), which picks the panel to show. Submitting saves first, checks for
 * earlier unfinished filter steps, submits, marks the expert's step "02" and then leaves through
 * the registered ExpertEvaluationListener.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.bean.EAction;
import com.gx.obe.action.utils.ActionUtil;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.common.widget.button.EvaluationButton;
import com.gx.obe.common.widget.utils.MenuFunctionUtils;
import com.gx.obe.components.core.Constants;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.action.ViewBidPriceEvaluationResultAction;
import com.gx.obe.evaluation.step.composite.CorrectPriceComposite;
import com.gx.obe.evaluation.step.composite.TianYanCheckComposite;
import com.gx.obe.evaluation.step.dialog.ReReasonDialog;
import com.gx.obe.evaluation.step.dialog.ViewResultDialog;
import com.gx.obe.evaluation.step.inter.ITianYanCheckComposite;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.listener.PriceEvaluationListener;
import com.gx.obe.evaluation.step.listener.PriceReviewEvaluationListener;
import com.gx.obe.formula.PriceParam;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.auth.Menu;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ProjectRuleService;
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
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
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
 * 功能：  专家评审界面
 */
public class TianYanCheckEvaluationComposite extends Composite{
	private Composite left_tool_composite;
	private TenderProjectEntity tenderProjectEntity;
	private EvaluationStep evaluationStep;
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	private Expert CURRENT_EXPERT;
	private ExpertService expertService ;
	private SupplierOpeningResultService supplierOpeningResultService ;
	private ProjectRuleService projectRuleService;
	//供应商业务类
	private SupplierService supplierService = new SupplierService();
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	private ExpertEvaluationListener expertEvaluationListener;
	private Composite price_evaluation_table;
	private List<Supplier> supplierList;
	private ITianYanCheckComposite evaluationTable = null;
	private Composite right_composite;
	private StackLayout stackLayout = new StackLayout();
	private Composite evaluationComposite;
	private Composite correct_evalprice_composite;
	private PriceParam priceParam = null;
	private PriceEvaluationListener priceEvaluationListener;
	private EvaluationButton save_result_btn;
	private EvaluationButton submit_result_btn;
	/**
	 * Only tested for null in init(): any non-null value under "hideLeft" in the parent's data
	 * disposes the whole left button column.
	 */
	private Object hideLeft;
	private ScrolledComposite scrolledComposite;
	private PriceReviewEvaluationListener priceReviewEvaluationListener;
	/**
	 * Holds the first unfinished filter step ordered before this step, or null. It is re-read on
	 * every refresh and consulted when the expert submits.
	 */
	private EvaluationStep noComplateFilterStep = null;
	private Menu menu;
	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	/**
	 * The bidPrice button is registered here under a function code in the constructor, and
	 * initFunctionAuthority(menu) applies the menu's permissions later in init(), so any button
	 * must be added before init() runs.
	 */
	private MenuFunctionUtils menuFunctionUtils = new MenuFunctionUtils();
	
	public TianYanCheckEvaluationComposite(Composite parent, Action action,int style) {
		super(parent, style);
		LogUtils.logClass(PriceEvaluationComposite.class);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		this.tenderProjectEntity = action.getTenderProject();
		// The step, the hide flag and the menu all come from the parent's data, so whoever creates
		// this composite must set them on the parent first.
		evaluationStep = (EvaluationStep)parent.getData("evaluationStep");
		hideLeft = parent.getData("hideLeft");
		menu = (Menu)parent.getData("menu");
		left_tool_composite = new Composite(this, SWT.NONE);
		left_tool_composite.setBackground(EvalLeftButton.BG);
		left_tool_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		left_tool_composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		GridLayout gl_left_tool_composite = new GridLayout(1, false);
		left_tool_composite.setLayout(gl_left_tool_composite);
		
		EvalLeftButton goto_back = new EvalLeftButton(left_tool_composite, 2);
		goto_back.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		goto_back.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/back.png"));
		goto_back.setToolTipText(Messages.Button_return);
		goto_back.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				goBackAction();
			}
		});
		
		EvalLeftButton refresh_evaluation = new EvalLeftButton(left_tool_composite, 2);
		refresh_evaluation.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		refresh_evaluation.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/refresh.png"));
		refresh_evaluation.setToolTipText(Messages.Button_refresh);
		refresh_evaluation.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				refreshTenderInfo();
			}
		});
		EvalLeftButton bidPrice = new EvalLeftButton(left_tool_composite,SWT.NONE);
		bidPrice.setToolTipText(Messages.Button_viewBidEvaluationResults);
		bidPrice.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/result.png"));
		bidPrice.setText("");
		bidPrice.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				viewFinalResultAction();
			}
		});
		// Registers the view-result button under "EVALUATION_VIEW_RESULTS" so that the permission
		// check in init() can act on it.
		menuFunctionUtils.addFunction(bidPrice, "EVALUATION_VIEW_RESULTS");
		right_composite = new Composite(this, SWT.NONE);
		right_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		right_composite.setLayout(stackLayout);
		// Both panels are children of right_composite, and only the one assigned to
		// stackLayout.topControl is visible.
		correct_evalprice_composite = new Composite(right_composite, SWT.NONE);
		correct_evalprice_composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		evaluationComposite = new Composite(right_composite, SWT.NONE);
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.verticalSpacing = 0;
		gl_container.marginHeight = 0;
		gl_container.marginWidth = 0;
		gl_container.horizontalSpacing = 0;
		evaluationComposite.setLayout(gl_container);
		
		
		scrolledComposite = new ScrolledComposite(evaluationComposite, SWT.H_SCROLL
				| SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 1));
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		
		price_evaluation_table = new Composite(scrolledComposite, SWT.NONE);
		price_evaluation_table.setLayout(new FillLayout(SWT.HORIZONTAL));
		price_evaluation_table.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		price_evaluation_table.setData("manag", "true");
		// The review table does the actual saving and submitting; this class only calls it through
		// the ITianYanCheckComposite interface.
		evaluationTable = new TianYanCheckComposite(price_evaluation_table, SWT.NONE);
		scrolledComposite.setContent(price_evaluation_table);
		// Gives the scrolled area the table's preferred size as its minimum so that scrollbars
		// appear when the window is smaller. drawEvaluationTable() recomputes it after each
		// refresh.
		scrolledComposite.setMinSize(price_evaluation_table.computeSize(SWT.DEFAULT, SWT.DEFAULT)); 
		
		Composite composite_5 = new Composite(evaluationComposite, SWT.NONE);
		composite_5.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		composite_5.setLayout(new GridLayout(2, false));
		// The save and submit buttons sit side by side in a two-column grid, pushed toward the
		// centre by their RIGHT and LEFT alignment.
		save_result_btn = new EvaluationButton(composite_5, 32);
		save_result_btn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		save_result_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				saveEvaluationResultAction();
			}
		});
		save_result_btn.setText(Messages.Button_saveEvaluationResult);
		
		submit_result_btn = new EvaluationButton(composite_5, 32);
		submit_result_btn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		submit_result_btn.setText(Messages.Button_submitEvaluationResult);
		submit_result_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				submitEvaluationResultAction();
			}
		});
		
		// Must come last because refreshTenderInfo(), called from init(), uses scrolledComposite,
		// submit_result_btn and evaluationTable, which are all created above.
		init();
	}

	private void init(){
		this.supplierOpeningResultService = new SupplierOpeningResultService();
		this.expertService = new ExpertService();
		this.projectRuleService = new ProjectRuleService();
		//不显示左侧按钮
		if (hideLeft != null) {
			left_tool_composite.dispose();
		}
		//控制button的权限
		menuFunctionUtils.initFunctionAuthority(menu);
		// The expert is resolved from the project id and the current step. Later code calls
		// getUserId() and getIsLeader() on it without a null check.
		this.CURRENT_EXPERT = expertService.getEvaluationStepExpert(tenderProjectEntity.getId(), evaluationStep);
		// This listener is handed to each CorrectPriceComposite, so finishing the price correction
		// switches the right area to the review table, and its goBack leaves the screen.
		priceEvaluationListener = new PriceEvaluationListener() {
			public void priceEvaluation() {
				showEvalPriceComposite();
			}
			
			@Override
			public void goBack() {
				goBackAction();
			}
		};
		priceReviewEvaluationListener = new PriceReviewEvaluationListener() {
			@Override
			public void goBack() {
				goBackAction();
			}
			
			@Override
			public void priceReviewEvaluation() {
				showCorrectPriceComposite();
			}
		};
		
		// Records on the server that the current user entered this step, using the step's name.
		ActionLogUtils.addServerLog(tenderProjectEntity.getId(), "进入"+evaluationStep.getStepName(), Constants.USER.getUserName());
		//刷新当前数据
		refreshTenderInfo();
		// Each arrow click on the vertical scrollbar moves 20 pixels.
		scrolledComposite.getVerticalBar().setIncrement(20);
		scrolledComposite.forceFocus();
		// Focus is re-taken on every Activate event, not only once after construction.
		scrolledComposite.addListener(SWT.Activate, new Listener() { // 激活时获取焦点
		    public void handleEvent(Event e) {
		    	scrolledComposite.setFocus();
		    }
		});
		
	}
	
	private void goBackAction() {
		// Only one listener is kept; if none has been registered, going back does nothing.
		if (expertEvaluationListener != null) {
			expertEvaluationListener.complete();
		}
	}
	/**
	* 功能：  刷新评审数据
	*参数:
	*返回值: 
	*抛出异常：
	*/     
	
	private void refreshTenderInfo() {
		this.tenderProjectRuleEntity = projectRuleService.getProjectRule(this.tenderProjectEntity.getId());
		// A missing rule is replaced by an empty entity so that the getter calls here and in
		// viewFinalResultAction do not need null checks.
		if (tenderProjectRuleEntity == null) {
			tenderProjectRuleEntity = new TenderProjectRuleEntity();
		}
		boolean showCorrectPriceComposite = false;
		//判断为否存在未完成的资格评审的步骤
		getNoComplateFilterStep();
		
		//检查修正评审
		if (ObjectUtils.equals(tenderProjectRuleEntity.getCorrectPrice(), "01")) {
			// The branch below always sets topControl again, so the panel actually shown is
			// decided there.
			this.stackLayout.topControl = correct_evalprice_composite;
			 ExpertEvaluationStep memberEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(this.
					 tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId());
			// Example: the rule's correctPrice is "01" and this expert's priceConfirmStatus is
			// "01", so the correction panel is shown. A status of "02", a missing expert step, or
			// any rule value other than "01" leads to the review table.
			if (memberEvaluationStep != null && ObjectUtils.equals(memberEvaluationStep.getPriceConfirmStatus(), "01")) {
				showCorrectPriceComposite = true;
			}
		}
		if (showCorrectPriceComposite) {
			showCorrectPriceComposite();
		}else {
			showEvalPriceComposite();
		}
	}
	
	
	/**
	 * 功能：  查看价格
	 * 参数:
	 * 返回值:
	 * 抛出异常：
	 */
	public void viewBidPice(){
		// Builds an action object carrying the step, project, rule and expert, then runs it with
		// this shell as its parent.
		EAction action = ActionUtil.getEAction(ViewBidPriceEvaluationResultAction.class.getName());
        action.setData("evaluationStep", evaluationStep);
        action.setTenderProject(tenderProjectEntity);
		action.setTenderProjectRule(tenderProjectRuleEntity);
		action.setData("expert",TianYanCheckEvaluationComposite.this.CURRENT_EXPERT);
		//操作的名称
        action.setName("查看价格");
        action.setParent(this.getShell());
        action.run();
	}
	/**
	 * 功能：  查看最终结果
	 * 参数:
	 * 返回值:
	 * 抛出异常：
	 */
	private void viewFinalResultAction() {
		//是否可以查看报价情况
		String viewOpenResult = "01";
		String viewEvalResult = "01";
		String expertSelfUserId = null;
		//不是负责人，则只显示自己的评审结果
		if (!"1".equals(CURRENT_EXPERT.getIsLeader())) {
			viewOpenResult = tenderProjectRuleEntity.getViewBidPrice();
			if (StringUtils.isEmpty(viewOpenResult)) {
				// Fallback order: the project rule's value, then the "viewOpenResult" property,
				// then "01". For example, an empty rule value with no property configured gives
				// "01".
				viewOpenResult = PropertiesUtils.getProperty("viewOpenResult", "01"); 
			}
			viewEvalResult = tenderProjectRuleEntity.getViewPriceScore();
			if (StringUtils.isEmpty(viewEvalResult)) {
				viewEvalResult = PropertiesUtils.getProperty("viewEvalResult", "01"); 
			}
			expertSelfUserId = CURRENT_EXPERT.getUserId();
		}
		
		// 弹出查看评审意见
		ViewResultDialog viewResultDialog = new ViewResultDialog(this.getShell(),
				this.tenderProjectEntity, viewOpenResult, viewEvalResult, expertSelfUserId);
		viewResultDialog.open();
	}
	/**
	* 功能：  显示价格修正界面
	*参数:
	*返回值: 
	*抛出异常：
	*/     
	
	private void showCorrectPriceComposite() {
		//移除界面
		for (Control control : correct_evalprice_composite.getChildren()) {
			control.dispose();
		}
		
		// The inputs are attached to the parent's data before the child is created, the same way
		// this class itself receives evaluationStep and menu from its parent.
		correct_evalprice_composite.setData("tenderProjectEntity", this.tenderProjectEntity);
		correct_evalprice_composite.setData("tenderProjectRuleEntity", this.tenderProjectRuleEntity);
		correct_evalprice_composite.setData("evaluationStep", this.evaluationStep);
		correct_evalprice_composite.setData("expert", CURRENT_EXPERT);
		CorrectPriceComposite correctPriceComposite = new CorrectPriceComposite(correct_evalprice_composite, SWT.NONE);
		correctPriceComposite.addCorrectEvalPriceListener(this.priceEvaluationListener);
		this.correct_evalprice_composite.layout();
		
		// The panel is switched only after the new child exists and has been laid out;
		// right_composite.layout() then makes the switch visible.
		stackLayout.topControl = correct_evalprice_composite;
		this.right_composite.layout();
	}
	/**
	 * 功能：  显示评价报价的界面
	 * 参数:
	 * 返回值:
	 * 抛出异常：
	 */
	private void showEvalPriceComposite() {
		stackLayout.topControl = evaluationComposite;
		// The table is reloaded from the services each time this panel is shown, so returning from
		// the correction panel shows fresh data.
		drawEvaluationTable();
		right_composite.layout();
	}
	/**
	 * 功能：  绘制中间的表格界面
	 * 参数:
	 * 返回值:
	 * 抛出异常：
	 */
	private void drawEvaluationTable() {
		//设置供应商的开标报价记录
		supplierList = this.getSupplierList();
		// Passes the supplier list with every supplier's opening result already attached, so the
		// table receives each supplier with a non-null result.
		evaluationTable.refresh(this.tenderProjectEntity, this.CURRENT_EXPERT, this.evaluationStep,supplierList);
		price_evaluation_table.layout();
		scrolledComposite.setMinSize(price_evaluation_table.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	/**
	 * 功能：  获取供应商的开标报价记录
	 * 参数:
	 * 返回值:
	 * 抛出异常：
	 */
	private List<Supplier> getSupplierList() {
		//获取本次参加评审的供应商
		List<Supplier> supplierList = supplierService.getEvaluationStepSupplierList(this.tenderProjectEntity.getId(),this.evaluationStep);
		if (supplierList != null && supplierList.size() > 0) {
			submit_result_btn.setEnabled(true);
			//获取已经开标的供应商的评审记录
			List<SupplierOpeningResult> supplierOpeningResultList = supplierOpeningResultService.getSupplierOpeningResultListByTenderIdAndBidOpeningStatus(
					this.tenderProjectEntity.getId(),"01");
			for (Supplier supplier : supplierList) {
				SupplierOpeningResult supplierOpeningResult = null;
				//设置供应商的评审价格
				if (supplierOpeningResultList != null && supplierOpeningResultList.size() > 0) {
					for (SupplierOpeningResult supplierOpeningResult2 : supplierOpeningResultList) {
						// A linear search in which the first match wins, so a second result with
						// the same supplier id is ignored.
						if (ObjectUtils.equals(supplierOpeningResult2.getSupplierId(), supplier.getId())) {
							supplierOpeningResult = supplierOpeningResult2;
							
							//设置修正价格
							if (supplierOpeningResult.getEvaluationPrice() == null) {
								// A result that has no evaluation price gets its bid price as the
								// evaluation price. For example, a bid of 100 with no evaluation
								// price becomes 100. This writes into the fetched result object.
								supplierOpeningResult.setEvaluationPrice(supplierOpeningResult.getBidPrice());
							}
							
							break;
						}
					}
				}
				//说明没有设置
				if (supplierOpeningResult == null) {
					// A supplier with no opened bid gets a blank result carrying only the tender
					// and supplier ids.
					supplierOpeningResult = new SupplierOpeningResult();
					supplierOpeningResult.setTenderId(this.tenderProjectEntity.getId());
					supplierOpeningResult.setSupplierId(supplier.getId());
				}
				//设置供应商的报价
				supplier.setSupplierOpeningResult(supplierOpeningResult);
			}
		}else {
			submit_result_btn.setEnabled(false);
		}
		
		if (supplierList == null) {
			// Callers always receive a list, never null.
			supplierList = new ArrayList<Supplier>();
		}
		return supplierList;
	}
	/**
	 * 功能：  评审分数按设置的小数位数取整
	 * 参数:
	 * 返回值:
	 * 抛出异常：
	 */
	public BigDecimal getPriceScoreRound(BigDecimal priceScore) {
		// Rounds to the number of decimal places given by priceParam; the rounding itself is done
		// by BigDecimalUtils.round.
		return BigDecimalUtils.round(priceScore,priceParam.getPriceScorePoint());
	}
	/**
	 * 功能：  保存计算结果
	 * 参数:
	 * 返回值:
	 * 抛出异常：
	 */
	private void saveEvaluationResultAction() {
		// Acts only while the button is enabled. Success shows a short message and failure shows a
		// warning dialog.
		if (save_result_btn.getEnabled()) {
			boolean saveSuccess = evaluationTable.saveEvaluationResult();
			if (saveSuccess) {
				MessageDialog.openShortMessage(Messages.Tips_saveEvalResultSuccess);
			}else {
				MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips, Messages.Tips_saveEvalResultFailed);
			}
		}
	}
	
	/**
	 * 功能：  提交评审结果
	 * 参数:
	 * 返回值:
	 * 抛出异常：
	 */
	private void submitEvaluationResultAction() {
		//先保存评审结果，再提交评审结果
		if (submit_result_btn.getEnabled()) {
			//存在来源项目且为负责人时，需要填写重新评审的原因
			if (!StringUtils.isEmpty(tenderProjectEntity.getTenderSourceId()) && "1".equals(CURRENT_EXPERT.getIsLeader())) {
				// The reason dialog appears only for the leader on a project that has a source
				// project. Submission stops only when the dialog reports isNull() and did not
				// save.
				ReReasonDialog dialog = new ReReasonDialog(this.getShell(), this.tenderProjectEntity, evaluationStep);
				dialog.open();
				if (dialog.isNull() && !dialog.isSave()) {
					return;
				}
			}
			// Saving happens before every check below, so the entered results are stored even if
			// the submission is later refused.
			boolean saveSuccess = evaluationTable.saveEvaluationResult();
			if (saveSuccess) {
				//验证是否提交完全部的评审结果
				if (checkNoEvaluation()) {
					//判断为否存在未完成的资格评审的步骤
					if (noComplateFilterStep != null) {
						if (MessageDialog.openConfirm(this.getShell(), Messages.Dialog_warmTips, 
								MessageFormat.format(Messages.Tips_preStepNotCompletedBeforeEntry, noComplateFilterStep.getStepName()), 
								new String[] {Messages.Button_refresh,Messages.Button_cancel })){
							//刷新界面
							refreshTenderInfo();
						}
						return;
					}
					boolean submitSuccess = evaluationTable.submitEvaluationResult();
					if (submitSuccess) {
						//修改专家评审步骤为完成状态
						expertEvaluationStepService.updateExpertEvaluationStatus("02",
								this.tenderProjectEntity.getId(), this.evaluationStep, this.CURRENT_EXPERT.getUserId());
						//回到专家评审界面
						goBackAction();
					}
				}
			}else {
				MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips, Messages.Tips_saveEvalResultFailed);
			}
		}
	}
	
	/**
	 * 功能：  判断是否存在没完成的评审的步骤
	 * 参数:
	 * 返回值:
	 * 抛出异常：
	 */
	private boolean checkNoEvaluation() {
		// Asks for the filter steps that are still unfinished and ordered before this step's
		// sortNo. Only the first step's name goes into the warning.
		List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateFilterStepList(
				this.tenderProjectEntity.getId(), this.evaluationStep.getSortNo());
		if (evaluationStepList != null && evaluationStepList.size() > 0) {
			MessageDialog.openWarning(this.getShell(), Messages.Dialog_warmTips, 
					MessageFormat.format(Messages.Tips_saveAllComplate, evaluationStepList.get(0).getStepName()));
			return false;
		}
		return true;
	}

	@Override
	protected void checkSubclass() {
	}

	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener) {
		// Replaces any listener set before; only the latest one is called by goBackAction().
		this.expertEvaluationListener = expertEvaluationListener;
	}
	
	private void getNoComplateFilterStep() {
		//判断为否存在未完成的资格评审的步骤
		List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateFilterStepList(
				this.tenderProjectEntity.getId(), this.evaluationStep.getSortNo());
		if (evaluationStepList != null && evaluationStepList.size() > 0) {
			noComplateFilterStep = evaluationStepList.get(0);
		}else {
			noComplateFilterStep = null;
		}
	}
}
