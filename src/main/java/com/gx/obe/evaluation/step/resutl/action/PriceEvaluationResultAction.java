/*
 * Shows the single-quote price result. run builds a PriceResultComposite under the listener's
 * parent and fills it through refresh with the project, rule, step and operator user id. It then
 * hands the composite to the listener.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.resutl.composite.PriceResultComposite;
import com.gx.obe.web.entity.evaluation.EvaluationStep;

import org.eclipse.swt.SWT;

/**
 * 
* @ClassName: PriceEvaluationResultAction 
* @Description: 单一报价
 */
public class PriceEvaluationResultAction extends Action {
	
	@Override
	public void run() {
		ActionListener actionListener = getListener();
		if (actionListener != null) {
			actionListener.onLoad(this);
			// The step is read from the "evaluationStep" data key, not from getEvaluationStep.
			EvaluationStep evaluationStep = (EvaluationStep) getData("evaluationStep");
			PriceResultComposite evaluationComposite = new PriceResultComposite(actionListener.getParentComposite(), SWT.NONE);
			// Refresh comes before loadComposite, so the data is in place before the listener
			// loads the composite.
			evaluationComposite.refresh(getTenderProject(), getTenderProjectRule(), evaluationStep, (String) getData("operatorUserId"));
			actionListener.loadComposite(this, evaluationComposite);
		}
	}
}
