/*
 * Shows the PriceEvaluationComposite view. run copies the step, an optional hideLeft and the menu
 * onto the listener's parent composite. It builds the view from the parent and this action,
 * attaches the expert listener and hands the view to the listener.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.PriceEvaluationComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 价格评审 默认界面Action
 * 
 * 
 */
public class PriceEvaluationAction extends Action {
	public PriceEvaluationAction() {
		super();
	}
	
	@Override
	public void run() {
		ActionListener listener = this.getListener();
		if (listener != null) {
			listener.onLoad(this);
			
			//evaluationStep、hideLeft、expertEvaluationListener
			Composite parentComposite = listener.getParentComposite();

			parentComposite.setData("evaluationStep", this.getData("evaluationStep"));
			// A null hideLeft is skipped, so the parent keeps any value it already had.
			if (this.getData("hideLeft") != null)
				parentComposite.setData("hideLeft", this.getData("hideLeft"));
			
			// The menu is read from the data map, whereas FactorEvaluationAction takes it from
			// getMenu. It is written even when null.
			parentComposite.setData("menu", this.getData("menu"));

			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) this.getData("expertEvaluationListener");
			// The view also receives this action, not only the parent.
			PriceEvaluationComposite newComposite = new PriceEvaluationComposite(parentComposite, this, SWT.NONE);
			newComposite.addExpertEvaluationListener(expertEvaluationListener);
			
			listener.loadComposite(this, newComposite);
		}
	}
	
}
