/*
 * Opens the veto-bid evaluation view. With a listener present, it calls onLoad, puts the
 * evaluation step and hideLeft flag on the parent composite, and creates a
 * VetoBidEvaluationComposite bound to this action. It then attaches the expert-evaluation listener
 * and passes the view to loadComposite. With no listener, run does nothing.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.VetoBidEvaluationComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class VetoBidEvaluationAction extends Action{

	@Override
	public void run() {
		ActionListener actionListener = this.getListener();
		if(actionListener != null){

			actionListener.onLoad(this);
			Composite parentComposite = actionListener.getParentComposite();
			parentComposite.setData("evaluationStep", this.getData("evaluationStep"));
			parentComposite.setData("hideLeft", this.getData("hideLeft"));
			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) this.getData("expertEvaluationListener");
			VetoBidEvaluationComposite evaluationComposite= new VetoBidEvaluationComposite(parentComposite, this, SWT.NONE);
			evaluationComposite.addExpertEvaluationListener(expertEvaluationListener);
			actionListener.loadComposite(this, evaluationComposite);
		}
	}
}
