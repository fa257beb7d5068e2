/*
 * Shows the RecommonedEvaluationComposite view. run copies the step, and hideLeft when set, onto
 * the listener's parent composite. It constructs the view from the parent and this action,
 * attaches the expert listener and passes the view to the listener.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.RecommonedEvaluationComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 推荐中标候选人 界面Action
 * 
 * 
 */
public class RecommonedEvaluationAction extends Action {
	public RecommonedEvaluationAction() {
		super();
	}
	
	@Override
	public void run() {
		ActionListener listener = this.getListener();
		if (listener != null) {
			listener.onLoad(this);

			Composite parentComposite = listener.getParentComposite();

			parentComposite.setData("evaluationStep", this.getData("evaluationStep"));
			// hideLeft is stored only when non-null, so an absent value keeps whatever the parent
			// already held.
			if (this.getData("hideLeft") != null)
				parentComposite.setData("hideLeft", this.getData("hideLeft"));

			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) this.getData("expertEvaluationListener");

			// The view is given this action as well as the parent.
			RecommonedEvaluationComposite newComposite = new RecommonedEvaluationComposite(parentComposite, this, SWT.NONE);
			newComposite.addExpertEvaluationListener(expertEvaluationListener);

			listener.loadComposite(this, newComposite);
		}
	}

}
