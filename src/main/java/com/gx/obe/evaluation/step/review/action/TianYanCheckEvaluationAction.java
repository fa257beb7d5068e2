/*
 * Shows the TianYanCheckComposite view from the step composite package. When a listener exists,
 * run stores the project, rule, step and expert on the listener's parent composite. It then
 * creates the view, attaches the expert listener and passes the view to loadComposite.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.composite.TianYanCheckComposite;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 信用验证校验 默认界面Action
 * 
 * 
 */
public class TianYanCheckEvaluationAction extends Action {
	public TianYanCheckEvaluationAction() {
		super();
	}
	
	@Override
	public void run() {
		ActionListener listener = this.getListener();
		if (listener != null) {
			listener.onLoad(this);
			
			Composite parentComposite = listener.getParentComposite();
			// Keys are renamed on the way: tenderProjectEntity from the data map is stored as
			// tenderProject, and tenderProjectRuleEntity is stored as projectRule.
			parentComposite.setData("tenderProject", this.getData("tenderProjectEntity"));
			parentComposite.setData("projectRule", this.getData("tenderProjectRuleEntity"));
			parentComposite.setData("evaluationStep", this.getData("evaluationStep"));
			parentComposite.setData("expert", this.getData("expert"));
			
			TianYanCheckComposite newComposite = new TianYanCheckComposite(parentComposite, SWT.NONE);
			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) this.getData("expertEvaluationListener");
			// The expert listener is attached before loadComposite receives the view.
			newComposite.addExpertEvaluationListener(expertEvaluationListener);

			listener.loadComposite(this, newComposite);
		}
	}
}
