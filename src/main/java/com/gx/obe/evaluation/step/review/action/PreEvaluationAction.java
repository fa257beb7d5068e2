/*
 * Opens the PreEvaluationComposite view. run stores the project, step, rule, current user,
 * hideLeft and isAudit on the listener's parent composite and builds the view under it. It then
 * attaches the expert listener and passes the view to loadComposite. Without a listener, run
 * returns at once.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.PreEvaluationComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 初步评审
 * 
 * 
 */
public class PreEvaluationAction extends Action {

	public PreEvaluationAction() {
		super();
	}

	@Override
	public void run() {
		ActionListener listener = this.getListener();
		// 监听器为空
		if (listener == null) {
			return;
		}
		// 加载进度
		listener.onLoad(this);
		Composite parentComposite = listener.getParentComposite();
		// The project comes from getTenderProject but is stored under the key tenderProjectEntity.
		parentComposite.setData("tenderProjectEntity", this.getTenderProject());
		parentComposite.setData("evaluationStep", this.getData("evaluationStep"));
		parentComposite.setData("tenderProjectRuleEntity", this.getData("tenderProjectRuleEntity"));
		parentComposite.setData("curUser", this.getData("curUser"));
		// hideLeft and isAudit are written even when null, and SWT's setData with a null value
		// removes any earlier value from the parent.
		parentComposite.setData("hideLeft", this.getData("hideLeft"));
		parentComposite.setData("isAudit", this.getData("isAudit"));

		PreEvaluationComposite preEvaluationComposite = new PreEvaluationComposite(parentComposite, SWT.NONE);

		// The expert listener is attached before loadComposite, so it is in place when the view is
		// handed over.
		preEvaluationComposite.addExpertEvaluationListener((ExpertEvaluationListener) this.getData("expertEvaluationListener"));

		listener.loadComposite(this, preEvaluationComposite);
	}

}
