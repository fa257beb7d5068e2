/*
 * Opens the total-price evaluation view. With a listener present, it calls onLoad, copies the
 * evaluation step and the hideLeft flag onto the parent composite, and builds a
 * TotalPriceEvaluationComposite bound to this action. It then registers the expert-evaluation
 * listener and returns the view through loadComposite.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.TotalPriceEvaluationComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class TotalPriceEvaluationAction extends Action {

	@Override
	public void run() {
		ActionListener actionListener = this.getListener();
		if(actionListener != null){

			actionListener.onLoad(this);
			Composite composite = actionListener.getParentComposite();
			composite.setData("evaluationStep", this.getData("evaluationStep"));
			composite.setData("hideLeft", this.getData("hideLeft"));
			TotalPriceEvaluationComposite totalPriceEvaluationComposite = new TotalPriceEvaluationComposite(composite, this, SWT.NONE);
			// The cast expects an ExpertEvaluationListener or null under this key; any other type
			// throws ClassCastException.
			totalPriceEvaluationComposite.addExpertEvaluationListener((ExpertEvaluationListener) this.getData("expertEvaluationListener"));
			actionListener.loadComposite(this, totalPriceEvaluationComposite);
		}
	}
}
