/*
 * Shows the FeatureCodeCheckComposite view. When a listener exists, run copies the project, rule,
 * step and expert from the action's data onto the listener's parent composite. It then creates the
 * view there, attaches the expert listener and passes the view to loadComposite.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.FeatureCodeCheckComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 按文件特征码复制评审 默认界面Action
 * 
 * 
 */
public class FeatureCodeCheckEvaluationAction extends Action {
	public FeatureCodeCheckEvaluationAction() {
		super();
	}
	
	@Override
	public void run() {
		ActionListener listener = this.getListener();
		if (listener != null) {
			listener.onLoad(this);

			Composite parentComposite = listener.getParentComposite();
			// All four values are read from the data map and stored under the same key names, with
			// no null check.
			parentComposite.setData("tenderProjectEntity", this.getData("tenderProjectEntity"));
			parentComposite.setData("tenderProjectRuleEntity", this.getData("tenderProjectRuleEntity"));
			parentComposite.setData("evaluationStep", this.getData("evaluationStep"));
			parentComposite.setData("expert", this.getData("expert"));
			
			FeatureCodeCheckComposite newComposite = new FeatureCodeCheckComposite(parentComposite, SWT.NONE);
			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) this.getData("expertEvaluationListener");
			// The listener is attached before loadComposite receives the view.
			newComposite.addExpertEvaluationListener(expertEvaluationListener);

			listener.loadComposite(this, newComposite);
		}
	}
}
