/*
 * Builds the header of an evaluation-step result view: a wrapping tip label and a re-evaluation
 * link sit above a bordered tableComposite that takes the remaining space. refresh stores the
 * project, step and rule, looks up the step's expert, and then refreshTenderInfo sets the tip text
 * and the link's visibility from the step status. Clicking the link runs applyReEvaluationAction,
 * which reads the fields that refresh sets, so refresh must be called before the link is used.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.dialog.ApplyReEvaluationDialog;
import com.gx.obe.evaluation.step.inter.IEvaluationResultService;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * ClassName: EvaluationResultComposite
 * 
 */
public class EvaluationResultComposite extends Composite implements IEvaluationResultService{
	/**
	 * Holds the status tip; refreshTenderInfo replaces its text on every refresh.
	 */
	private Label messageLabe;
	private ELink applyReEvaluation_link;
	/**
	 * Left empty here and made protected so subclasses can add their table; the 1-pixel margins
	 * over BORDER_LINE_COLOR make the background show as a thin border around whatever is placed
	 * inside.
	 */
	protected Composite tableComposite;
	
	protected TenderProjectEntity tenderProjectEntity;
	protected EvaluationStep evaluationStep;
	protected TenderProjectRuleEntity tenderProjectRuleEntity;
	protected Expert curExpert;
	/**
	 * Used only by applyReEvaluationAction to fetch the expert's record for this step.
	 */
	protected ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public EvaluationResultComposite(Composite parent, int style) {
		super(parent, style);
		
		LogUtils.logClass(EvaluationResultComposite.class);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		setLayout(gridLayout);
		
		Composite composite_1 = new Composite(this, SWT.NONE);
		// INHERIT_FORCE makes the label and the link draw with this row's background instead of
		// their own.
		composite_1.setBackgroundMode(SWT.INHERIT_FORCE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Two columns place the tip label and the link side by side on one row.
		GridLayout gl_composite_1 = new GridLayout(2, false);
		composite_1.setLayout(gl_composite_1);
		
		messageLabe = new Label(composite_1, SWT.WRAP);
		messageLabe.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		messageLabe.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		messageLabe.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		
		applyReEvaluation_link = new ELink(composite_1, SWT.NONE);
		applyReEvaluation_link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				applyReEvaluationAction();
			}
		});
		applyReEvaluation_link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		applyReEvaluation_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
		
		tableComposite = new Composite(this, SWT.NONE);
		tableComposite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginHeight = 1;
		gl_composite.marginWidth = 1;
		tableComposite.setLayout(gl_composite);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * @createParam
	 * @param tenderProjectEntity
	 * @param evaluationStep
	 * @param tenderProjectRuleEntity
	 */
	public void refresh(TenderProjectEntity tenderProjectEntity,EvaluationStep evaluationStep,TenderProjectRuleEntity tenderProjectRuleEntity){
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
		this.tenderProjectRuleEntity = tenderProjectRuleEntity;
		// The step's expert is found by project id and step; refreshTenderInfo and
		// applyReEvaluationAction both use its user id, so this lookup must come before them.
		curExpert = expertService.getEvaluationStepExpert(tenderProjectEntity.getId(), evaluationStep);
		
		refreshTenderInfo();
	}
	
	/**
	 * @createParam 刷新招标项目的相关信息
	 */
	private void refreshTenderInfo(){
		applyReEvaluation_link.setText(MessageFormat.format(Messages.Button_appllyForBackFormat,evaluationStep.getStepName()));
		// Hidden first on every refresh so a link shown for an earlier step does not stay visible
		// when the new step does not qualify.
		applyReEvaluation_link.setVisible(false);
		StringBuilder msg = new StringBuilder();
		// Status "02" picks Tips_progressComplate and shows the link only when the logged-in
		// Constants.USER id equals the step expert's user id; "01" picks Tips_progressIn; a null
		// or any other status picks Tips_progressNotStart.
		if(evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("02")){
			if(Constants.USER.getId().equals(curExpert.getUserId())){
				applyReEvaluation_link.setVisible(true);
			}
			msg.append(MessageFormat.format(Messages.Tips_progressComplate,evaluationStep.getStepName()));
		}else if(evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("01")){
			msg.append(MessageFormat.format(Messages.Tips_progressIn,evaluationStep.getStepName()));
		}else{
			msg.append(MessageFormat.format(Messages.Tips_progressNotStart,evaluationStep.getStepName()));
		}
		messageLabe.setText(msg.toString());
	}
	
	/**
	 * @createParam 申请退回
	 */
	private void applyReEvaluationAction(){
		// The record is looked up by project, step and expert user id; when none exists the method
		// returns and no dialog opens.
		ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId(), curExpert.getUserId());
		if(expertEvaluationStep == null) return;
		ApplyReEvaluationDialog applyReEvaluationDialog = new ApplyReEvaluationDialog(getShell(),evaluationStep,expertEvaluationStep);
		applyReEvaluationDialog.open();
	}
}
