/*
 * Shows the WasteBidProjectEvaluationComposite view for an evaluation step. When run is called, it
 * copies the project, step and expert from the action onto the listener's parent composite. It
 * then creates the view under that parent, attaches the expert listener and hands the view to the
 * listener to show. If the action has no listener, run does nothing.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.WasteBidProjectEvaluationComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 废标 默认界面Action
 *
 */
public class AbandonEvalutionAction extends Action {
	public AbandonEvalutionAction() {
		super();
	}
	
	/**
	 * onLoad is called before the parent composite is fetched, so the listener is told about this
	 * action before any view exists.
	 */
	@Override
	public void run() {
		ActionListener listener = this.getListener();
		if (listener != null) {
			listener.onLoad(this);
			
			Composite parentComposite = listener.getParentComposite();
			// These values are stored on the parent before the view is constructed, so they are
			// already there when its constructor runs.
			parentComposite.setData("tenderProject", this.getTenderProject());
			parentComposite.setData("evaluationStep", this.getEvaluationStep());
			parentComposite.setData("expert", this.getData("expert"));
			// hideLeft and result are written only when non-null, so an absent value leaves
			// whatever the parent already held under that key.
			if (this.getData("hideLeft") != null)
				parentComposite.setData("hideLeft", this.getData("hideLeft"));
			if (this.getData("result") != null)
				parentComposite.setData("result", this.getData("result"));
				
			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) this.getData("expertEvaluationListener");
			WasteBidProjectEvaluationComposite newComposite = new WasteBidProjectEvaluationComposite(parentComposite, SWT.NONE);
			newComposite.addExpertEvaluationListener(expertEvaluationListener);

			listener.loadComposite(this, newComposite);
		}
	}
	
}
