/*
 * Shows the compliance check result. run stores the project, step, rule, expert and menu on the
 * listener's parent composite, then builds a ComplianceEvaluationResultComposite under it. The
 * action's expert evaluation listener is attached to the composite before it is handed to the
 * listener for loading.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.resutl.composite.ComplianceEvaluationResultComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 符合 检查
 *
 */
public class ComplianceEvaluationResultAction extends Action {

	@Override
	public void run() {
		ActionListener listener = getListener();
		if (listener != null) {
			listener.onLoad(this);
			Composite parentComposite = listener.getParentComposite();
			// This action uses the keys "tenderProjectEntity" and "tenderProjectRuleEntity", the
			// same names ScoreEvaluationResultAction uses.
			parentComposite.setData("tenderProjectEntity", getTenderProject());
			parentComposite.setData("evaluationStep", getData("evaluationStep"));
			parentComposite.setData("tenderProjectRuleEntity", getTenderProjectRule());
			parentComposite.setData("expert", getData("expert"));
			// The menu is passed as well, which only this action and ScoreEvaluationResultAction
			// do here.
			parentComposite.setData("menu", getMenu());
			ComplianceEvaluationResultComposite evaluationComposite  =new ComplianceEvaluationResultComposite(parentComposite, SWT.NONE);
			evaluationComposite.addExpertEvaluationListener((ExpertEvaluationListener) getData("expertEvaluationListener"));
			listener.loadComposite(this, evaluationComposite);
		}
	}
	
}
