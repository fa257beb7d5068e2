/*
 * A Swing-free SWT panel for one price evaluation step of a tender project, built from a left tool
 * column (back, refresh, view results) and a right area whose StackLayout shows either a
 * corrected-price panel or a scrollable price evaluation table with save and submit buttons. The
 * constructor builds every widget and then calls init, which loads services, the current expert
 * and two listeners before refreshTenderInfo reloads the project rule and picks the panel to show.
 * The two panels switch to each other through those listeners. Submitting saves the table, checks
 * earlier filter steps, submits, marks the expert's step status and hands control back through the
 * ExpertEvaluationListener.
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
import com.gx.obe.evaluation.step.composite.PriceEvaluationTableComposite;
import com.gx.obe.evaluation.step.dialog.ReReasonDialog;
import com.gx.obe.evaluation.step.dialog.ViewResultDialog;
import com.gx.obe.evaluation.step.inter.IPriceEvaluationTable;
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
 * 价格评审
 */
public class PriceEvaluationComposite extends Composite {
	/**
	 * Disposed in init when the parent carries a non-null "hideLeft" value, so the right area then
	 * takes the whole width.
	 */
	private Composite left_tool_composite;
	// 项目
	private TenderProjectEntity tenderProjectEntity;
	// 评审步骤
	private EvaluationStep evaluationStep;
	// 规则
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	// 当前专家
	private Expert CURRENT_EXPERT;
	// 专家服务类
	private ExpertService expertService;
	// 开标服务类
	private SupplierOpeningResultService supplierOpeningResultService;
	// 规则的service
	private ProjectRuleService projectRuleService;
	private SupplierService supplierService = new SupplierService();
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	/**
	 * Set only through addExpertEvaluationListener; while it is null the back button and a
	 * finished submit do nothing beyond their own work.
	 */
	private ExpertEvaluationListener expertEvaluationListener;
	/**
	 * Holder that the scrolled composite scrolls; the price table is its only child, and its
	 * computed size drives the scroll range.
	 */
	private Composite price_evaluation_table;
	/**
	 * Rebuilt from the services on every drawEvaluationTable call, so a refresh always reflects
	 * the current supplier and opening data.
	 */
	private List<Supplier> supplierList;
	// 价格评审表格
	private IPriceEvaluationTable evaluationTable = null;
	private Composite right_composite;
	/**
	 * Only the composite assigned to topControl is visible; it is either
	 * correct_evalprice_composite or evaluationComposite.
	 */
	private StackLayout stackLayout = new StackLayout();
	// 评审
	private Composite evaluationComposite;
	// 修正报价评审
	private Composite correct_evalprice_composite;
	// 价格评审的一些配置
	private PriceParam priceParam = null;
	/**
	 * Given to each new CorrectPriceComposite so its callbacks can switch back to the table or
	 * leave the step.
	 */
	private PriceEvaluationListener priceEvaluationListener;
	private EvaluationButton save_result_btn;
	private EvaluationButton submit_result_btn;
	/**
	 * Only whether this is null matters; its value is never read.
	 */
	private Object hideLeft;
	private ScrolledComposite scrolledComposite;
	/**
	 * Registered on the price table so it can open the corrected-price panel or leave the step.
	 */
	private PriceReviewEvaluationListener priceReviewEvaluationListener;
	// 未完成的筛选步骤
	private EvaluationStep noComplateFilterStep = null;
	private Menu menu;
	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	/**
	 * Buttons registered here are matched against the menu's function authority when
	 * initFunctionAuthority runs in init, which is after the constructor has registered them.
	 */
	private MenuFunctionUtils menuFunctionUtils = new MenuFunctionUtils();
	/**
	 * The parent must already hold the data keys "evaluationStep", "menu" and optionally
	 * "hideLeft"; the action only supplies the tender project.
	 */
	public PriceEvaluationComposite(Composite parent , Action action , int style) {
		super(parent, style);
		LogUtils.logClass(PriceEvaluationComposite.class);
		GridLayout gridLayout = new GridLayout(2 , false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		this.tenderProjectEntity = action.getTenderProject();
		this.evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		this.hideLeft = parent.getData("hideLeft");
		this.menu = (Menu) parent.getData("menu");
		
		left_tool_composite = new Composite(this, SWT.NONE);
		left_tool_composite.setBackground(EvalLeftButton.BG);
		left_tool_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		left_tool_composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		GridLayout gl_left_tool_composite = new GridLayout(1,false);
		left_tool_composite.setLayout(gl_left_tool_composite);
		
		EvalLeftButton goto_back = new EvalLeftButton(left_tool_composite, 2);
		goto_back.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false ,1 , 1));
		goto_back.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/back.png"));
		goto_back.setToolTipText(Messages.Button_return);
		goto_back.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				goBackAction();
			}
		});
		
		
		EvalLeftButton refresh_evaluation = new EvalLeftButton(left_tool_composite, 2);
		refresh_evaluation.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false ,1 , 1));
		refresh_evaluation.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/refresh.png"));
		refresh_evaluation.setToolTipText(Messages.Button_refresh);
		refresh_evaluation.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				refreshTenderInfo();
			}
		});
		
		
		EvalLeftButton bidPrice = new EvalLeftButton(left_tool_composite, SWT.NONE);
		bidPrice.setToolTipText(Messages.Button_viewBidEvaluationResults);
		bidPrice.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/result.png"));
		bidPrice.setText("");
		bidPrice.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				viewFinalResultAction();
			}
		});
		// Ties the view-results button to the "EVALUATION_VIEW_RESULTS" function so menu authority
		// can control it.
		menuFunctionUtils.addFunction(bidPrice, "EVALUATION_VIEW_RESULTS");
		
		
		right_composite = new Composite(this, SWT.NONE);
		right_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		right_composite.setLayout(stackLayout);
		// Both stacked children are created here, but neither is visible until refreshTenderInfo
		// sets topControl and lays out the parent.
		correct_evalprice_composite = new Composite(right_composite, SWT.NONE);
		correct_evalprice_composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		evaluationComposite = new Composite(right_composite, SWT.NONE);
		GridLayout gl_container = new GridLayout(1 , false);
		gl_container.verticalSpacing = 0;
		gl_container.marginHeight = 0;
		gl_container.marginWidth = 0;
		gl_container.horizontalSpacing = 0;
		evaluationComposite.setLayout(gl_container);
		
		scrolledComposite = new ScrolledComposite(evaluationComposite, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		
		price_evaluation_table = new Composite(scrolledComposite, SWT.NONE);
		price_evaluation_table.setLayout(new FillLayout(SWT.HORIZONTAL));
		price_evaluation_table.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		evaluationTable = new PriceEvaluationTableComposite(price_evaluation_table, SWT.NONE);
		
		scrolledComposite.setContent(price_evaluation_table);
		// Sets an initial scroll range; drawEvaluationTable recalculates it after the table is
		// filled.
		scrolledComposite.setMinSize(price_evaluation_table.computeSize(-1, -1));
		
		Composite composite_5 = new Composite(evaluationComposite, SWT.NONE);
		composite_5.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		composite_5.setLayout(new GridLayout(2, false));
		
		save_result_btn = new EvaluationButton(composite_5, 32);
		save_result_btn.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 1, 1));
		save_result_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveEvaluationResultAction();
			}
		});
		save_result_btn.setText(Messages.Button_saveEvaluationResult);
		
		submit_result_btn = new EvaluationButton(composite_5, 32);
		submit_result_btn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		submit_result_btn.setText(Messages.Button_submitEvaluationResult);
		submit_result_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				submitEvaluationResultAction();
			}
		});
		// Must run last, because refreshTenderInfo uses the buttons, table and stacked composites
		// created above.
		init();
	}
	
	private void init() {
		supplierOpeningResultService = new SupplierOpeningResultService();
		expertService = new ExpertService();
		projectRuleService = new ProjectRuleService();
		
		// Done after the widgets exist so the tool column can simply be thrown away instead of
		// being conditionally built.
		if(hideLeft != null){
			left_tool_composite.dispose();
		}
		
		menuFunctionUtils.initFunctionAuthority(menu);
		
		// The expert resolved for this project and step; every later query and dialog uses its
		// user id and leader flag.
		CURRENT_EXPERT = expertService.getEvaluationStepExpert(tenderProjectEntity.getId(), evaluationStep);
		priceEvaluationListener = new PriceEvaluationListener() {
			
			@Override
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
		
		// Records on the server that the user entered this step, using the step name.
		ActionLogUtils.addServerLog(tenderProjectEntity.getId(), "进入"+evaluationStep.getStepName(), Constants.USER.getUserName());
		// Loads the rule and draws the first panel before the scroll settings are applied.
		refreshTenderInfo();
		// 设置滚动条的滚轮移动
		scrolledComposite.getVerticalBar().setIncrement(20);
		scrolledComposite.forceFocus();
		// Gives focus back to the scrolled composite whenever the window is activated, so wheel
		// scrolling keeps working without a click.
		scrolledComposite.addListener(SWT.Activate, new Listener() {
			public void handleEvent(Event e) {
				scrolledComposite.setFocus();
			}
		});
	}

	
	/**
	 * Shared exit path for the back button, both listeners' goBack and a successful submit.
	 */
	private void goBackAction(){
		if(expertEvaluationListener != null){
			expertEvaluationListener.complete();
		}
	}
	
	/**
	 * 更新项目信息
	 */
	private void refreshTenderInfo(){
		// 规则
		tenderProjectRuleEntity = projectRuleService.getProjectRule(tenderProjectEntity.getId());
		// Falls back to an empty rule so the getters below can be called; an empty rule does not
		// match "01" and so shows the evaluation table.
		if(tenderProjectRuleEntity == null){
			tenderProjectRuleEntity = new TenderProjectRuleEntity();
		}
		boolean showCorrectPriceComposite = false;
		// Refreshes noComplateFilterStep each time so submit works with the state from the latest
		// refresh.
		getNoComplateFilterStep();
		if(ObjectUtils.equals(tenderProjectRuleEntity.getCorrectPrice(), "01")){// 01：开启修正报价评审 02：不开启
			// Provisional; if the expert has not yet submitted the correction sheet,
			// showEvalPriceComposite overrides this choice below.
			stackLayout.topControl = correct_evalprice_composite;
			ExpertEvaluationStep memberEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId());
			
			// Example: correction "01" with the expert's price confirm status "01" shows the
			// corrected-price panel; correction "01" with any other status, or no expert step
			// record, shows the evaluation table.
			if(memberEvaluationStep != null && ObjectUtils.equals(memberEvaluationStep.getPriceConfirmStatus(), "01")){// 01：已提交价格修正表
				showCorrectPriceComposite = true;
			}
		} 
		if(showCorrectPriceComposite){
			showCorrectPriceComposite();
		}else{
			showEvalPriceComposite();
		}
	}
	
	/**
	 * 查看价格
	 */
	public void viewBidPice() {
		// Runs the view-bid-price action with the step, project, rule and expert, opening over
		// this panel's shell.
		EAction action = ActionUtil.getEAction(ViewBidPriceEvaluationResultAction.class.getName());
		action.setData("evaluationStep", evaluationStep);
		action.setTenderProject(tenderProjectEntity);
		action.setTenderProjectRule(tenderProjectRuleEntity);
		action.setData("expert", CURRENT_EXPERT);
		action.setName("查看价格");
		action.setParent(this.getShell());
		action.run();
	}
	
	/**
	 *  查看最终评审结果
	 */
	private void viewFinalResultAction(){
		// Defaults of "01" apply to the leader, who sees both opening and evaluation results for
		// all suppliers.
		String viewOpenResult = "01";
		String viewEvalResult = "01";
		String expertSelfUserId = null;
		// For a non-leader each flag comes from the rule, then from the "viewOpenResult" or
		// "viewEvalResult" property, then "01"; the expert's own user id is also passed to the
		// dialog.
		if(!"1".equals(CURRENT_EXPERT.getIsLeader())){
			viewOpenResult = tenderProjectRuleEntity.getViewBidPrice();
			if(StringUtils.isEmpty(viewOpenResult)){
				viewOpenResult = PropertiesUtils.getProperty("viewOpenResult", "01");
			}
			viewEvalResult = tenderProjectRuleEntity.getViewPriceScore();
			if(StringUtils.isEmpty(viewEvalResult)){
				viewEvalResult = PropertiesUtils.getProperty("viewEvalResult", "01");
			}
			expertSelfUserId = CURRENT_EXPERT.getUserId();
		}
		ViewResultDialog viewResultDialog = new ViewResultDialog(getShell(), tenderProjectEntity, viewOpenResult, viewEvalResult , expertSelfUserId);
		viewResultDialog.open();
	}
	
	private void showCorrectPriceComposite(){
		// Clears the previous panel so each call builds a fresh CorrectPriceComposite with current
		// data.
		for (Control control : correct_evalprice_composite.getChildren()) {
			control.dispose();
		}
		// The context is stored on the holder before the child is constructed, so it is already
		// present during the child's construction.
		correct_evalprice_composite.setData("tenderProjectEntity", this.tenderProjectEntity);
		correct_evalprice_composite.setData("tenderProjectRuleEntity", this.tenderProjectRuleEntity);
		correct_evalprice_composite.setData("evaluationStep", evaluationStep);
		correct_evalprice_composite.setData("expert", CURRENT_EXPERT);
		
		CorrectPriceComposite correctPriceComposite = new CorrectPriceComposite(correct_evalprice_composite, SWT.NONE);
			// Lets the corrected-price panel switch back to the table through priceEvaluation or
			// leave through goBack.
			correctPriceComposite.addCorrectEvalPriceListener(priceEvaluationListener);
			correct_evalprice_composite.layout();
		stackLayout.topControl = correct_evalprice_composite;
		right_composite.layout();
	}
	
	/**
	 * Shows the table side and reloads its suppliers and results on every call, including each
	 * refresh.
	 */
	private void showEvalPriceComposite(){
		stackLayout.topControl = evaluationComposite;
		drawEvaluationTable();
		right_composite.layout();
	}
	
	private void drawEvaluationTable (){
		supplierList = getSupplierList();
		((PriceEvaluationTableComposite)evaluationTable).addPriceReviewEvaluationListener(priceReviewEvaluationListener);
		evaluationTable.refresh(tenderProjectEntity, tenderProjectRuleEntity, CURRENT_EXPERT,evaluationStep, supplierList);
		price_evaluation_table.layout();
		// Recomputes the scroll range, since the refreshed table can have a different number of
		// rows.
		scrolledComposite.setMinSize(price_evaluation_table.computeSize(-1, -1));
		
	}
	
	/**
	 * 查询评审步骤的供应商，并关联开标结果
	 */
	private List<Supplier> getSupplierList(){
		// Suppliers for this step, each given its opening result; submit is enabled only when at
		// least one supplier exists.
		List<Supplier> supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
		if(supplierList!=null && supplierList.size() > 0){
			submit_result_btn.setEnabled(true);
			// Only opening results with bid opening status "01" are matched to suppliers.
			List<SupplierOpeningResult> supplierOpeningResultList = supplierOpeningResultService.getSupplierOpeningResultListByTenderIdAndBidOpeningStatus(tenderProjectEntity.getId() , "01");
			for (Supplier supplier : supplierList) {
				SupplierOpeningResult supplierOpeningResult = null;
				if(supplierOpeningResultList != null && supplierOpeningResultList.size() > 0){
					for (SupplierOpeningResult result : supplierOpeningResultList) {
						// Linear search; the first result whose supplier id matches wins and the
						// loop stops.
						if(ObjectUtils.equals(result.getSupplierId(), supplier.getId())){
							supplierOpeningResult = result;
							// Example: a result with bid price 1000 and no evaluation price gets
							// evaluation price 1000 before the table shows it.
							if(result.getEvaluationPrice() == null){// 评审价格
								result.setEvaluationPrice(result.getBidPrice());
							}
							break;
						}
					}
				}
				
				// A supplier without an opening result gets an empty one carrying only tender and
				// supplier ids, so every supplier reaches the table with a non-null result.
				if(supplierOpeningResult == null){
					supplierOpeningResult = new SupplierOpeningResult();
					supplierOpeningResult.setTenderId(tenderProjectEntity.getId());
					supplierOpeningResult.setSupplierId(supplier.getId());
				}
				supplier.setSupplierOpeningResult(supplierOpeningResult);
			}
		}else{
			submit_result_btn.setEnabled(false);
		}
		// Callers always get a list, empty when the service returned null.
		if(supplierList == null){
			supplierList = new ArrayList<Supplier>();
		}
		return supplierList;
	}
	
	public BigDecimal getPriceScoreRound(BigDecimal priceScore){
		// Rounds to the number of decimal places that the price configuration gives for price
		// scores.
		return BigDecimalUtils.round(priceScore, priceParam.getPriceScorePoint());
	}
	
	
	
	/**
	 * 保存评审结果
	 */
	private void saveEvaluationResultAction() {
		// Acts only while the save button is enabled; otherwise the click is ignored silently.
		if (save_result_btn.getEnabled()) {// 判断是否可以保存
			// A failed save shows a warning dialog, while success shows a short message.
			boolean saveSuccess = evaluationTable.savePriceEvaluationResult();
			if (saveSuccess) {
				MessageDialog.openShortMessage(Messages.Tips_saveEvalResultSuccess);
			} else {
				MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips,
						Messages.Tips_saveEvalResultFailed);
			}
		}
	}
	
	

	/**
	 * 提交评审结果
	 */
	private void submitEvaluationResultAction() {
		// The button is disabled when the step has no suppliers, so submitting is then impossible.
		if(submit_result_btn.getEnabled()){
			// A leader on a project with a non-empty tender source id must pass the reason dialog;
			// submission stops only when the dialog reports isNull and nothing was saved.
			if((!StringUtils.isEmpty(tenderProjectEntity.getTenderSourceId()))&&("1".equals(CURRENT_EXPERT.getIsLeader()))){
				ReReasonDialog dialog = new ReReasonDialog(getShell(), tenderProjectEntity, evaluationStep);
				dialog.open();
				if((dialog.isNull())&&(!dialog.isSave())){
					return;
				}
			}
	        
			// The table is saved first so the submitted result matches what the expert sees.
			boolean saveSuccess = evaluationTable.savePriceEvaluationResult();
			if (saveSuccess) {
				// Stops after a warning when the server reports any unfinished earlier filter
				// step.
				if (checkNoEvaluation()) {
					// 存在未完成的筛选步骤时，提示是否刷新
					if(noComplateFilterStep != null){
						// Uses the step cached at the last refresh; the user may refresh, and in
						// either case this submit ends here.
						if(MessageDialog.openConfirm(getShell(), Messages.Dialog_warmTips, MessageFormat.format(Messages.Tips_preStepNotCompletedBeforeEntry, noComplateFilterStep.getStepName()), new String[]{Messages.Button_refresh , Messages.Button_cancel})){
							refreshTenderInfo();
						}
						return ;
					}
					boolean succeed = evaluationTable.submitPriceEvaluationResult();
					if (succeed) {
						// After a successful submit the expert's status for this step becomes "02"
						// and the panel is left.
						expertEvaluationStepService.updateExpertEvaluationStatus("02", tenderProjectEntity.getId(), evaluationStep, CURRENT_EXPERT.getUserId());
						goBackAction();
					}
				}
			}else {
				MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips, Messages.Tips_saveEvalResultFailed);
			}
		}
	}
	
	@Override
	protected void checkSubclass() {
	}
	
	/**
	 * Queries filter steps before this step's sort number; returns false and warns with the first
	 * step's name if any are unfinished.
	 */
	private boolean checkNoEvaluation(){
		List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateFilterStepList(tenderProjectEntity.getId(), evaluationStep.getSortNo());
		if(evaluationStepList != null && evaluationStepList.size() > 0){
			MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips, MessageFormat.format(Messages.Tips_saveAllComplate, evaluationStepList.get(0).getStepName()));
			return false;
		}
		return true;
	}
	

	
	/**
	 * Holds a single listener; a later call replaces the earlier one.
	 */
	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener){
		this.expertEvaluationListener = expertEvaluationListener;
	}
	
	/**
	 * 获取未完成的筛选步骤
	 */
	private void getNoComplateFilterStep(){
		// Keeps the first unfinished filter step before this one, or null when there is none.
		List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateFilterStepList(tenderProjectEntity.getId(), evaluationStep.getSortNo());
		if(evaluationStepList != null && evaluationStepList.size() > 0){
			noComplateFilterStep =  evaluationStepList.get(0);
		}else{
			noComplateFilterStep = null;
		}
	}
}
