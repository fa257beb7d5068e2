/*
 * Opens the RecommendRankEvaluationComposite view. run stores the step, expert and hideLeft on the
 * listener's parent composite and constructs the view from the parent and this action. It then
 * attaches the expert listener and hands the view to loadComposite. Without a listener, nothing
 * happens.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.RecommendRankEvaluationComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 推荐排名 界面Action
 * 
 * 
 */
public class RecommendRankEvaluationAction extends Action {
	public RecommendRankEvaluationAction() {
		super();
	}
	
	@Override
	public void run() {
		ActionListener listener = this.getListener();
		if (listener != null) {
			listener.onLoad(this);
			
			Composite parentComposite = listener.getParentComposite();
			parentComposite.setData("evaluationStep", this.getData("evaluationStep"));
			parentComposite.setData("expert", this.getData("expert"));
			// Unlike several siblings, hideLeft is written even when null, and SWT's setData with
			// a null value removes any previous value from the parent.
			parentComposite.setData("hideLeft", this.getData("hideLeft"));
				
			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) this.getData("expertEvaluationListener");
			
			// The view receives this action as well as the parent.
			RecommendRankEvaluationComposite newComposite = new RecommendRankEvaluationComposite(parentComposite, this, SWT.NONE);
			newComposite.addExpertEvaluationListener(expertEvaluationListener);
			
			listener.loadComposite(this, newComposite);
		}
	}
	
	
}
