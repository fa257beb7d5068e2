/*
 * Opens the CreditEvaluationComposite view for an evaluation step. run copies the step, and
 * hideLeft when it is set, onto the listener's parent composite. It then builds the view from both
 * the parent and this action, attaches the expert listener and gives the view to the listener.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.CreditEvaluationComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 信用评审 默认界面Action
 * 
 * 
 */
public class CreditEvaluationAction extends Action {
	public CreditEvaluationAction() {
		super();
	}
	
	@Override
	public void run() {
		ActionListener listener = this.getListener();
		if (listener != null) {
			listener.onLoad(this);
			
			Composite parentComposite = listener.getParentComposite();
			parentComposite.setData("evaluationStep", this.getData("evaluationStep"));
			// A null hideLeft is skipped, so the parent keeps any value it already had under that
			// key.
			if (this.getData("hideLeft") != null)
				parentComposite.setData("hideLeft", this.getData("hideLeft"));
				
			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) this.getData("expertEvaluationListener");
			
			// The view receives this action as a constructor argument as well as the parent, and
			// only the step and hideLeft are copied onto the parent.
			CreditEvaluationComposite newComposite = new CreditEvaluationComposite(parentComposite, this, SWT.NONE);
			newComposite.addExpertEvaluationListener(expertEvaluationListener);
			
			listener.loadComposite(this, newComposite);
		}
	}
	
}
