/*
 * Opens the LimitPriceEvaluationComposite view. run places the step, and hideLeft when present, on
 * the listener's parent composite. It constructs the view from the parent and this action,
 * attaches the expert listener and hands the view to the listener. Nothing happens without a
 * listener.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.LimitPriceEvaluationComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 投标最高限价 界面Action
 * 
 * 
 */
public class LimitPriceEvaluationAction extends Action {
	public LimitPriceEvaluationAction() {
		super();
	}
	
	@Override
	public void run() {
		ActionListener listener = this.getListener();
		if (listener != null) {
			listener.onLoad(this);

			Composite parentComposite = listener.getParentComposite();

			parentComposite.setData("evaluationStep", this.getData("evaluationStep"));
			// hideLeft is written only when non-null, so an absent value leaves the parent's
			// existing entry unchanged.
			if (this.getData("hideLeft") != null)
				parentComposite.setData("hideLeft", this.getData("hideLeft"));

			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) this.getData("expertEvaluationListener");

			// The view gets this action itself as well as the parent.
			LimitPriceEvaluationComposite newComposite = new LimitPriceEvaluationComposite(parentComposite, this, SWT.NONE);
			newComposite.addExpertEvaluationListener(expertEvaluationListener);

			listener.loadComposite(this, newComposite);
		}
	}

}
