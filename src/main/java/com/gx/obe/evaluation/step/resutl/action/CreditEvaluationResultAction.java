/*
 * Shows the credit review result. run stores the evaluation step and operator user id on the
 * listener's parent composite, then builds a CreditEvaluationResultComposite and hands it to the
 * listener.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.resutl.composite.CreditEvaluationResultComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * @see 诚信评审界面
 *
 */
public class CreditEvaluationResultAction extends Action {

	@Override
	public void run() {
		ActionListener listener = getListener();
		if (listener != null) {
			listener.onLoad(this);
			Composite parentComposite = listener.getParentComposite();
			parentComposite.setData("evaluationStep", getData("evaluationStep"));
			parentComposite.setData("operatorUserId", getData("operatorUserId"));
			// The composite gets this action itself, so it can read any other data it needs from
			// the action.
			CreditEvaluationResultComposite evaluationComposite  =new CreditEvaluationResultComposite(parentComposite, this, SWT.NONE);
			listener.loadComposite(this, evaluationComposite);
		}
	}
	
}
