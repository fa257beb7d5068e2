/*
 * Builds the screen where the current expert evaluates a veto-bid step: a left toolbar with back
 * and refresh buttons, and a right area holding a scrollable VetoBidEvaluationTableComposite above
 * a save/submit button bar. The constructor lays out the widgets and then calls init(), which
 * resolves the current expert, logs entry, updates the expert's step status and loads the table.
 * Each refresh first re-queries the cached unfinished filter step, then redraws the table from a
 * fresh supplier list. Submitting runs save, rule check, filter-step check, confirmation and the
 * table's submit in order; on success it hands control back through the registered listener.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.action.bean.Action;
import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.composite.VetoBidEvaluationTableComposite;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.message.Messages;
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

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 否决投标项目评标界面
 */
public class VetoBidEvaluationComposite extends Composite {
	/**
	 * Left toolbar column; init disposes it whenever the parent supplied any non-null "hideLeft"
	 * data.
	 */
	private Composite left_tool_composite;
	private EButton submit_result_btn;
	private SupplierService supplierService = new SupplierService();
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	/**
	 * Both expert services are created in init rather than at declaration, so init must assign
	 * them before it uses them.
	 */
	private ExpertEvaluationStepService expertEvaluationStepService;
	private ExpertService expertService;
	/**
	 * Stays null until addExpertEvaluationListener is called; until then, back and a successful
	 * submit do nothing further.
	 */
	private ExpertEvaluationListener expertEvaluationListener;
	/**
	 * Content of scrolledComposite and parent of the evaluation table; its preferred size drives
	 * the scroll minimum.
	 */
	private Composite price_evaluation_table;
	private Composite right_composite;
	private Composite evaluationComposite;
	private EButton save_result_btn;
	private ScrolledComposite scrolledComposite;
	private VetoBidEvaluationTableComposite evaluationTable;
	private TenderProjectEntity tenderProjectEntity;
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	private EvaluationStep evaluationStep;
	private Expert CURRENT_EXPERT;
	/**
	 * Only ever tested against null; its actual value is never read.
	 */
	private Object hideLeft;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public VetoBidEvaluationComposite(Composite parent, Action action, int style) {
		super(parent, style);
		LogUtils.logClass(VetoBidEvaluationComposite.class);
		GridLayout gridLayout = new GridLayout(2, false);
		
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		this.tenderProjectEntity = action.getTenderProject();
		this.tenderProjectRuleEntity = action.getTenderProjectRule();
		// The step and the hide flag come from data set on the parent, so the caller must store
		// "evaluationStep" there before construction; init dereferences it.
		this.evaluationStep = (EvaluationStep)parent.getData("evaluationStep");
		this.hideLeft = parent.getData("hideLeft");
		
		this.left_tool_composite = new Composite(this, SWT.NONE);
		this.left_tool_composite.setBackground(EvalLeftButton.BG);
		this.left_tool_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		left_tool_composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		GridLayout gl_left_tool_composite = new GridLayout(1, false);
		left_tool_composite.setLayout(gl_left_tool_composite);
		
		//返回
		EvalLeftButton goto_back = new EvalLeftButton(left_tool_composite, 2);
		goto_back.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		goto_back.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/back.png"));
		goto_back.setToolTipText(Messages.Button_return);
		// Going back only notifies the listener; it saves nothing.
		goto_back.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				goBackAction();
			}
		});
		EvalLeftButton refresh_evaluation = new EvalLeftButton(left_tool_composite, 2);
		refresh_evaluation.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		refresh_evaluation.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/refresh.png"));
		refresh_evaluation.setToolTipText(Messages.Button_refresh);
		// Refresh re-queries the unfinished filter step as well as the table contents, so it also
		// updates the state that submit checks.
		refresh_evaluation.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				refreshTenderInfo();
			}
		});
		
		// The right column grabs all spare width and height, while the toolbar keeps only its
		// preferred width.
		right_composite = new Composite(this, SWT.NONE);
		GridLayout gl_right_composite = new GridLayout(1, false);
		gl_right_composite.marginHeight = 0;
		gl_right_composite.marginWidth = 0;
		right_composite.setLayout(gl_right_composite);
		right_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		evaluationComposite = new Composite(right_composite, SWT.NONE);
		evaluationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.verticalSpacing = 0;
		gl_container.marginHeight = 0;
		gl_container.marginWidth = 0;
		gl_container.horizontalSpacing = 0;
		evaluationComposite.setLayout(gl_container);
		// With both expand flags set, the content fills the viewport and scrollbars appear only
		// when the viewport is smaller than the minimum size.
		scrolledComposite = new ScrolledComposite(evaluationComposite, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		price_evaluation_table = new Composite(scrolledComposite, SWT.NONE);
		price_evaluation_table.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_price_evaluation_table = new GridLayout(1, false);
		gl_price_evaluation_table.marginHeight = 0;
		gl_price_evaluation_table.marginWidth = 0;
		price_evaluation_table.setLayout(gl_price_evaluation_table);
		
		evaluationTable = new VetoBidEvaluationTableComposite(price_evaluation_table, SWT.NONE);
		evaluationTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		scrolledComposite.setContent(price_evaluation_table);
		// This minimum is computed before any data is loaded; drawEvaluationTable recomputes it
		// after each refresh.
		scrolledComposite.setMinSize(price_evaluation_table.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		// Two grabbing columns, with save aligned right and submit aligned left, so the two
		// buttons meet at the centre of the bar.
		Composite composite_5 = new Composite(evaluationComposite, SWT.NONE);
		composite_5.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		composite_5.setLayout(new GridLayout(2, false));
		
		save_result_btn = new EButton(composite_5, 32);
		save_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		save_result_btn.setText(Messages.Button_saveEvaluationResult);
		GridData gd_save_result_btn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_save_result_btn.widthHint = 200;
		gd_save_result_btn.heightHint = 35;
		save_result_btn.setLayoutData(gd_save_result_btn);
		save_result_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				saveEvaluationResultAction();
			}
		});
		// The save button is hidden, but submit saves the table itself before submitting.
		save_result_btn.setVisible(false);
		
		submit_result_btn = new EButton(composite_5, 32);
		submit_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		submit_result_btn.setText(Messages.Button_submitEvaluationResult);
		GridData gd_signBtn = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_signBtn.widthHint = 200;
		gd_signBtn.heightHint = 35;
		submit_result_btn.setLayoutData(gd_signBtn);
		submit_result_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				submitEvaluationResultAction();
			}
		});
		
		// Must run last because init uses the widgets created above.
		init();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	private void init() {
		this.expertEvaluationStepService = new ExpertEvaluationStepService();
		this.expertService = new ExpertService();
		
		if (this.hideLeft != null) {
			left_tool_composite.dispose();
		}
		
		//当前专家
		this.CURRENT_EXPERT = expertService.getEvaluationStepExpert(this.tenderProjectEntity.getId(), this.evaluationStep);
		// Writes a server log entry naming the step, tagged with the logged-in user's name.
		ActionLogUtils.addServerLog(this.tenderProjectEntity.getId(), "进入" + this.evaluationStep.getStepName(), Constants.USER.getUserName());
		
		//更新专家评标状态
		this.expertEvaluationStepService.updateExpertEvaluationStatus("01", this.tenderProjectEntity.getId(), this.evaluationStep, this.CURRENT_EXPERT.getUserId());

		refreshTenderInfo();
		
		// Each scroll-arrow step moves 20 pixels; focus is forced now and taken again on every
		// activation so wheel input reaches the scrolled area.
		scrolledComposite.getVerticalBar().setIncrement(20);
		scrolledComposite.forceFocus();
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
		// Without a registered listener, back is a no-op.
		if (this.expertEvaluationListener != null) {
			this.expertEvaluationListener.complete();
		}
	}
	
	/**
	 * Holds the first unfinished filter step found by the last refresh; submit reads this cached
	 * value and does not query again.
	 */
	private EvaluationStep noComplateFilterStep = null;		//未完成的其它评标步骤
	
	/**
	 * 刷新投标文件信息
	 */
	private void refreshTenderInfo() {
		// The filter step is refreshed before the redraw so the cache and the table reflect the
		// same moment.
		getNoComplateFilterStep();
		showEvalPriceComposite();
	}
	
	/**
	 * 刷新投标文件评标信息
	 */
	private void showEvalPriceComposite() {
		drawEvaluationTable();
		// Lays out the right side again so the table's new size is applied.
		right_composite.layout();
	}
	
	/**
	 * 画评标表
	 */
	private void drawEvaluationTable() {
		// Fetches the supplier list anew on every redraw; the table receives the project, step,
		// expert and those suppliers together.
		evaluationTable.refresh(this.tenderProjectEntity, this.evaluationStep, this.CURRENT_EXPERT, getSupplierList());
		
		price_evaluation_table.layout();
		// Recomputed after layout so the scrollbars match the redrawn table's preferred size.
		this.scrolledComposite.setMinSize(price_evaluation_table.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	/**
	 * 获取供应商列表
	 * @return
	 */
	private List<Supplier> getSupplierList() {
		return this.supplierService.getEvaluationStepSupplierList(this.tenderProjectEntity.getId(), this.evaluationStep);
	}
	
	/**
	 * 保存专家评标结果
	 */
	private void saveEvaluationResultAction() {
		// Ignores clicks on a disabled button, since the mouse listener fires regardless of
		// enablement.
		if (!save_result_btn.getEnabled()) {
			return;
		}
		// Success shows a short message; failure shows a warning dialog and keeps the screen as it
		// is.
		if (this.evaluationTable.saveVetoBidEvaluationResult()) {
			MessageDialog.openShortMessage(Messages.Tips_saveEvalResultSuccess);
		} else {
			MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips
					, Messages.Tips_saveEvalResultFailed);
		}
	}
	
	/**
	 * 提交专家评标结果
	 */
	private void submitEvaluationResultAction() {
		if (!submit_result_btn.getEnabled()) {
			return;
		}
		// Saving comes first so that a failed save stops the submit before any step checks or
		// confirmations.
		if (!this.evaluationTable.saveVetoBidEvaluationResult()) {
			MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips
					, Messages.Tips_saveEvalResultFailed);
			
			return;
		}
		
		// Only when the rule's order-review value equals "04" are unfinished steps for this sort
		// number checked; the first one returned is named in the warning and the submit stops.
		boolean isFreeProgress = ObjectUtils.equals(this.tenderProjectRuleEntity.getOrderReview(), "04");
		if (isFreeProgress) {
			List<EvaluationStep> evaluationStepList = this.evaluationStepService.getNotComplateStepList(this.tenderProjectEntity.getId(), this.evaluationStep.getSortNo());
			if (evaluationStepList != null && evaluationStepList.size() > 0) {
				MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips, MessageFormat.format(Messages.Tips_saveAllComplate, evaluationStepList.get(0).getStepName()));
				return;
			}
		}
		
		// If the cached filter step is set, the submit always stops; choosing refresh only
		// reloads, so the user must press submit again afterwards.
		if (noComplateFilterStep != null) {
			if (MessageDialog.openConfirm(getShell(), Messages.Dialog_warmTips
					, MessageFormat.format(Messages.Tips_preStepNotCompletedBeforeEntry, this.noComplateFilterStep.getStepName())
					, new String[] {Messages.Button_refresh, Messages.Button_cancel})) {
				refreshTenderInfo();
			}
			
			return;
		}
		
		String message = MessageFormat.format(Messages.Tips_submitEvaluationResult
				, this.evaluationStep.getStepName());
		// Choosing the continue-evaluation button makes openConfirm return false, which leaves the
		// step open.
		if (!MessageDialog.openConfirm(getShell(), Messages.Button_submitEvaluationResult
				, message, new String[] {Messages.Button_confirmComplate, Messages.Button_continueEvaluation}))
		{
			return;
		}
		
		// Only this call submits; everything before it only saves or checks.
		if (!this.evaluationTable.submitVetoBidEvaluationResult()) {
			MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips
					, Messages.Tips_submitEvalResultFailed);
			
			return;
		}
		
		// After a successful submit, leaves through the same listener path as the back button.
		goBackAction();
	}
	
	/**
	 * 获取未完成的筛选步骤
	 */
	private void getNoComplateFilterStep() {
		// Queried by project id and the current step's sort number; only the first entry is kept,
		// and a null or empty result clears the cache.
		List<EvaluationStep> evaluationStepList = this.evaluationStepService.getNotComplateFilterStepList(this.tenderProjectEntity.getId(), this.evaluationStep.getSortNo());
		if (evaluationStepList != null && evaluationStepList.size() > 0) {
			noComplateFilterStep = evaluationStepList.get(0);
		} else {
			noComplateFilterStep = null;
		}
	}
	
	/**
	 * 添加专家评标监听器
	 * @param expertEvaluationListener
	 */
	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener) {
		// Keeps a single listener; a later call replaces the earlier one.
		this.expertEvaluationListener = expertEvaluationListener;
	}
}
