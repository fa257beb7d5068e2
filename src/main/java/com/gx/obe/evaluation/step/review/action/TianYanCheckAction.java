/*
 * Opens the TianYanCheckEvaluationComposite view. run copies the step, an optional hideLeft and
 * the menu onto the listener's parent composite. It builds the view from the parent and this
 * action, attaches the expert listener and hands the view to loadComposite. Nothing happens
 * without a listener.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.TianYanCheckEvaluationComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 天眼查实评审 默认界面Action
 * 
 * 
 */
public class TianYanCheckAction extends Action {
	public TianYanCheckAction() {
		super();
	}
	
	@Override
	public void run() {
		ActionListener listener = this.getListener();
		if (listener != null) {
			listener.onLoad(this);

			Composite parentComposite = listener.getParentComposite();
			parentComposite.setData("evaluationStep", this.getData("evaluationStep"));
			// A null hideLeft is skipped, so the parent's existing value stays.
			if (this.getData("hideLeft") != null)
				parentComposite.setData("hideLeft", this.getData("hideLeft"));
			
			// The menu is read from the data map and written even when null.
			parentComposite.setData("menu", this.getData("menu"));

			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) this
					.getData("expertEvaluationListener");
			// This builds TianYanCheckEvaluationComposite from the review package, not the
			// TianYanCheckComposite used by TianYanCheckEvaluationAction.
			TianYanCheckEvaluationComposite newComposite = new TianYanCheckEvaluationComposite(
					parentComposite, this, SWT.NONE);
			newComposite.addExpertEvaluationListener(expertEvaluationListener);

			listener.loadComposite(this, newComposite);
		}
	}

}
