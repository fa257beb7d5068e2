/*
 * Builds the SWT page where the current expert does the credit evaluation for one evaluation step,
 * and handles its save and submit actions. The constructor lays out a left tool column with back
 * and refresh buttons and a right area. The right area holds a scrollable
 * CreditEvaluationTableComposite above the save and submit buttons. The constructor then calls
 * init, which loads the data. Each refresh recomputes noComplateFilterStep and reloads the table
 * with the step's suppliers. Submitting saves through the table first, then checks for unfinished
 * earlier steps, asks for confirmation, submits, and on success tells the registered listener that
 * evaluation is over.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.action.bean.Action;
import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.composite.CreditEvaluationTableComposite;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.formula.PriceParam;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.gx.utils.ActionLogUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class CreditEvaluationComposite extends Composite {

	/**
	 * Column holding the back and refresh buttons; init disposes it when the parent supplied a
	 * "hideLeft" value.
	 */
	private Composite left_tool_composite;

	/**
	 * 项目信息
	 */
	private TenderProjectEntity tenderProjectEntity;
	/** 当前登录专家 */
	private Expert CURRENT_EXPERT;
	/** 评标规则 */
	private TenderProjectRuleEntity tenderProjectRuleEntity;

	/** 评审环节 */
	private  EvaluationStep evaluationStep;
	
	/**
	 * Its enabled state decides whether a mouse-up starts submitEvaluationResultAction.
	 */
	private EButton submit_result_btn;
	
	private SupplierService supplierService=new SupplierService();
	
	private EvaluationStepService evaluationStepService = new EvaluationStepService();

	/**
	 * This service and the expert service are created in init rather than here, so they exist only
	 * once the constructor reaches init.
	 */
	private ExpertEvaluationStepService expertEvaluationStepService;

	private ExpertService expertService;

	/**
	 * Stays null until addExpertEvaluationListener is called, and goBackAction does nothing while
	 * it is null.
	 */
	private ExpertEvaluationListener expertEvaluationListener;

	/**
	 * Content of scrolledComposite; its preferred size is used as the scroll minimum.
	 */
	private Composite evaluation_table_composite;

	private Composite right_composite;
	
	private Composite evaluationComposite;

	private PriceParam priceParam=null;

	private EButton save_result_btn;

	/**
	 * Only checked against null, so any non-null "hideLeft" data on the parent hides the tool
	 * column.
	 */
	private Object hideLeft;
	
	private ScrolledComposite scrolledComposite;
	

	/**
	 * Does the loading, saving and submitting of the credit scores; this page only triggers it.
	 */
	private CreditEvaluationTableComposite evaluationTable;
	/**
	 * 前置的未完成环节
	 */
	private EvaluationStep noComplateFilterStep =null;
	


	/**
	 * 新建信用评审页面
	 * 
	 * @param parent
	 * @param action
	 * @param style
	 */
	public CreditEvaluationComposite(Composite parent, Action action, int style) {
		super(parent, style);
		LogUtils.logClass(CreditEvaluationComposite.class);
		// Two columns: the left tool column and the right evaluation area.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				
			}
		});
		// Read before init, which uses the project id for every service call.
		tenderProjectEntity = action.getTenderProject();
		tenderProjectRuleEntity = action.getTenderProjectRule();
		
		// The parent must carry "evaluationStep" data before construction, because init and every
		// refresh read its name and sort number.
		evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		hideLeft = parent.getData("hideLeft");
		left_tool_composite = new Composite(this, SWT.NONE);
		left_tool_composite.setBackground(EvalLeftButton.BG);
		left_tool_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		// Fills vertically but does not grab width, so the column is only as wide as its buttons.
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
		refresh_evaluation.setToolTipText(Messages.Button_refresh);//刷新
		refresh_evaluation.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				refreshTenderInfo();
			}
		});
		

		right_composite = new Composite(this, SWT.NONE);
		GridLayout gl_right_composite = new GridLayout(1, false);
		gl_right_composite.marginHeight = 0;
		gl_right_composite.marginWidth = 0;
		right_composite.setLayout(gl_right_composite);
		// Grabs the remaining width and height next to the tool column.
		right_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		
		evaluationComposite= new Composite(right_composite, SWT.NONE);
		evaluationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_container= new GridLayout(1, false);
		gl_container.verticalSpacing = 0;
		gl_container.marginHeight = 0;
		gl_container.marginWidth = 0;
		gl_container.horizontalSpacing = 0;
		evaluationComposite.setLayout(gl_container);
		
		
		

		// 创建滚动视图
		scrolledComposite = new ScrolledComposite(evaluationComposite, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// 内容随视图水平、垂直扩展
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		evaluation_table_composite = new Composite(scrolledComposite, SWT.NONE);
		evaluation_table_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_price_evaluation_table = new GridLayout(1,false);
		gl_price_evaluation_table.marginHeight = 0;
		gl_price_evaluation_table.marginWidth = 0;
		evaluation_table_composite.setLayout(gl_price_evaluation_table);
		
		evaluationTable = new CreditEvaluationTableComposite(evaluation_table_composite, SWT.NONE);
		evaluationTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		scrolledComposite.setContent(evaluation_table_composite);
		// The size here is taken before any data is loaded; drawEvaluationTable sets it again
		// after each refresh.
		scrolledComposite.setMinSize(evaluation_table_composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// 底部按钮所在面板
		Composite composite_5 = new Composite(evaluationComposite, SWT.NONE);
		composite_5.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Save sits right-aligned in the first cell and submit left-aligned in the second; both
		// cells grab width, so the pair meets in the middle.
		composite_5.setLayout(new GridLayout(2, false));

		save_result_btn = new EButton(composite_5, 32);
		save_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		GridData gd_save_result_btn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_save_result_btn.widthHint = 200;
		gd_save_result_btn.heightHint = 35;
		save_result_btn.setLayoutData(gd_save_result_btn);
		save_result_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				saveEvaluationResultAction();
			}
		});
		save_result_btn.setText(Messages.Button_saveEvaluationResult);
		
		submit_result_btn = new EButton(composite_5, 32);

		submit_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		GridData gd_signBtn = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_signBtn.heightHint = 35;
		gd_signBtn.widthHint = 200;
		submit_result_btn.setLayoutData(gd_signBtn);
		submit_result_btn.setText(Messages.Button_submitEvaluationResult);
		submit_result_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				submitEvaluationResultAction();
			}
		});
		// Runs last because it needs every widget built above.
		init();
	}


	/**
	 * 初始化
	 */
	private void init() {
		expertEvaluationStepService = new ExpertEvaluationStepService();
		expertService = new ExpertService();
		if(hideLeft!=null) {
			left_tool_composite.dispose();
		}
		// The expert is found by project and step; its user id is used for the status update below
		// and it is passed to the table on every refresh.
		CURRENT_EXPERT = expertService.getEvaluationStepExpert(tenderProjectEntity.getId(), evaluationStep);

		// Records entry into the step on the server, with the step name and the logged-in user's
		// name.
		ActionLogUtils.addServerLog(tenderProjectEntity.getId(), "进入" + evaluationStep.getStepName() ,Constants.USER.getUserName());
		// 更新该专家在对应评审环节的评审状态
		expertEvaluationStepService.updateExpertEvaluationStatus(
				"01",
				tenderProjectEntity.getId(), evaluationStep,
				CURRENT_EXPERT.getUserId());
		// The first data load happens here, still inside the constructor.
		refreshTenderInfo();
		// Each arrow click on the vertical bar scrolls 20 pixels.
		scrolledComposite.getVerticalBar().setIncrement(20);
		scrolledComposite.forceFocus();
		// Gives focus back to the scrolled view each time it is activated.
		scrolledComposite.addListener(SWT.Activate, new Listener() {
			public void handleEvent(Event e) {
				scrolledComposite.setFocus();
			}
		});
	}
	
	/**
	 * 返回动作
	 */
	private void goBackAction() {
		// 通知监听器评审结束
		if (expertEvaluationListener != null)
			this.expertEvaluationListener.complete();
	}
	
	/**
	 * Order matters: the unfinished filter step is found before the table is redrawn, so a later
	 * submit checks an up-to-date value. Called from init, from the refresh button and from the
	 * submit warning dialog.
	 */
	private void refreshTenderInfo() {
		//定位当前环节排序之前最先未完成状态的环节（包括过滤）
		getNoComplateFilterStep();
		// 右侧展示面板
		showEvalPriceComposite();

	}
	
	
	
	/**
	 * 展示评标面板
	 */
	private void showEvalPriceComposite(){
		// The right area is laid out again after the table is redrawn so that its new size takes
		// effect.
		drawEvaluationTable();
		right_composite.layout();
	}
	
	/**
	 * 信用评审表
	 */
	private void  drawEvaluationTable(){
		// The supplier list is fetched fresh from the service on every refresh.
		evaluationTable.refresh(tenderProjectEntity, tenderProjectRuleEntity, evaluationStep, CURRENT_EXPERT,getSupplierList());
		evaluation_table_composite.layout();
		// Without resetting the minimum size, rows added by the refresh would lie outside the
		// scroll range.
		scrolledComposite.setMinSize(evaluation_table_composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	
	
	/**
	 * 当前评审环节的供应商列表
	 * @return
	 */
	private List<Supplier> getSupplierList() {
		return supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
	}
	
	/**
	 * 按价格分小数位数取整
	 * @param priceScore
	 * @return
	 */
 public BigDecimal getPriceScoreRound(BigDecimal priceScore) {
 		// Rounds to the number of decimal places that priceParam gives for price scores.
 		return  BigDecimalUtils.round(priceScore, priceParam.getPriceScorePoint());
	}

	/**
	 * 事件：保存评标结果
	 */
	private void saveEvaluationResultAction() {
		// Runs only while the button is enabled; the table's save result chooses between a short
		// success message and a warning dialog.
		if (this.save_result_btn.getEnabled()) {
			boolean saveSuccess = this.evaluationTable.saveVetoBidEvaluationResult();
				if (saveSuccess) {
					MessageDialog.openShortMessage(Messages.Tips_saveEvalResultSuccess);//保存评标结果成功
				} else {
					MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips, Messages.Tips_saveEvalResultFailed);//保存评标结果失败
				}
		}

	}

	/**
	 * 事件：提交评标结果
	 */
	private void submitEvaluationResultAction() {
		if (submit_result_btn.getEnabled()) {
			// A submit always saves first; if the save fails, the same failure dialog as the save
			// button is shown and nothing else happens.
			boolean saveVetoBidEvaluationResult=this.evaluationTable.saveVetoBidEvaluationResult();
			if(saveVetoBidEvaluationResult) {
				//是否自由访问流程
				boolean isFreeProgress=ObjectUtils.equals(tenderProjectRuleEntity.getOrderReview(), "04");
				//判断是是否有未完成的环节没保存(在自由流程情况下)
				if(isFreeProgress) {
					// In the free flow, any unfinished step reported for the current sort number
					// blocks the submit, and the warning names the first step in the list.
					List<EvaluationStep> evaluationStepList=evaluationStepService.getNotComplateStepList(tenderProjectEntity.getId(), evaluationStep.getSortNo());
					if(evaluationStepList!=null&&evaluationStepList.size()>0) {
						//是否完成所有环节评审工作！
						MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips, MessageFormat.format(Messages.Tips_saveAllComplate, evaluationStepList.get(0).getStepName()));
						return ;
					}
				}
				//判断提交前环节被过滤状态是否保存(不看是否自由流程情况)
				if(noComplateFilterStep!= null) {
					//环节完成，但环节保存之前的环节未完成
					if(MessageDialog.openConfirm(getShell(), Messages.Dialog_warmTips, MessageFormat.format(Messages.Tips_preStepNotCompletedBeforeEntry, noComplateFilterStep.getStepName()),new String[] { Messages.Button_refresh, Messages.Button_cancel })){
						//刷新
						refreshTenderInfo();
					};
					// Returns whether or not the user chose refresh (the first dialog button), so
					// the user has to press submit again after refreshing.
					return;
				}

				// Final confirmation: the first button (confirm complete) returns true, and the
				// second (continue evaluation) leaves the page open without submitting.
				String message=MessageFormat.format(Messages.Tips_submitEvaluationResult, evaluationStep.getStepName());
				boolean flag =MessageDialog.openConfirm(getShell(), Messages.Button_submitEvaluationResult,message ,new String[] {Messages.Button_confirmComplate,Messages.Button_continueEvaluation } );
				if(flag){
					//更新成绩完成结果
					boolean result=evaluationTable.submitCreditEvaluationResult();
					// On success the page leaves through goBackAction; on failure a plain dialog
					// is shown and the page stays.
					if(result) {
						goBackAction();
					}else {
						MessageDialog.openInformation(getShell(), "评标结果完成失败！");
					}
				}
			}else {
				// Reached when the save made before submitting fails.
				MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips, Messages.Tips_saveEvalResultFailed);//保存评标结果失败
			}


		}

	}

	/**
	 * 获取当前环节之前首个未完成的过滤环节
	 */
	private void getNoComplateFilterStep() {
		// A null or empty list resets the field to null, so a step finished since the last refresh
		// stops blocking submission.
		List<EvaluationStep> evaluationStepList=evaluationStepService.getNotComplateFilterStepList(tenderProjectEntity.getId(), evaluationStep.getSortNo());
		if(evaluationStepList!=null&&evaluationStepList.size()>0) {
			noComplateFilterStep=evaluationStepList.get(0);
		}else{
			noComplateFilterStep=null;
		}
	}



	/**
	 * 添加专家评审监听器
	 * 
	 * @param expertEvaluationListener
	 */
	public void addExpertEvaluationListener(
			ExpertEvaluationListener expertEvaluationListener) {
		// Only one listener is kept, and a second call replaces the first.
		this.expertEvaluationListener = expertEvaluationListener;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
