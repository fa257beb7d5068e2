/*
 * Shows the preliminary review result for the scoring method. run stores the project, step, rule,
 * expert and menu on the listener's parent composite. It then builds a
 * ScoreEvaluationResultComposite, attaches the action's expert evaluation listener and hands the
 * composite to the listener for loading.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.resutl.composite.ScoreEvaluationResultComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 
* @ClassName: ScoreEvaluationResultAction 
* @Description: 初步评审-评分法
 */
public class ScoreEvaluationResultAction extends Action {
	
	@Override
	public void run() {
		ActionListener listener = getListener();
		if (listener != null) {
			listener.onLoad(this);
			Composite parentComposite = listener.getParentComposite();
			// The key names match ComplianceEvaluationResultAction: "tenderProjectEntity" and
			// "tenderProjectRuleEntity", not "tenderProject" or "projectRule".
			parentComposite.setData("tenderProjectEntity", getTenderProject());
			parentComposite.setData("evaluationStep", getData("evaluationStep"));
			parentComposite.setData("tenderProjectRuleEntity", getTenderProjectRule());
			parentComposite.setData("expert", getData("expert"));
			parentComposite.setData("menu", getMenu());
			ScoreEvaluationResultComposite evaluationComposite  =new ScoreEvaluationResultComposite(parentComposite, SWT.NONE);
			// The listener comes from action data and is cast. It is attached before
			// loadComposite, so the composite has it once loaded.
			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) getData("expertEvaluationListener");
			evaluationComposite.addExpertEvaluationListener(expertEvaluationListener);
			listener.loadComposite(this, evaluationComposite);
		}
	}

}
