/*
 * Opens the BusinessEvaluationComposite view for an evaluation step. run stores the project, step,
 * rule and hideLeft on the listener's parent composite, builds the view there and passes it to
 * loadComposite. It returns at once when the action has no listener.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.BusinessEvaluationComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 商务评审
 * 
 */
public class BusinessEvaluationAction extends Action {

	public BusinessEvaluationAction() {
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
		parentComposite.setData("tenderProject", this.getTenderProject());
		parentComposite.setData("evaluationStep", this.getData("evaluationStep"));
		// The rule is read from action data under tenderProjectRuleEntity but stored on the parent
		// under projectRule.
		parentComposite.setData("projectRule", this.getData("tenderProjectRuleEntity"));
		// This is written even when null, and SWT's setData with a null value removes any earlier
		// hideLeft from the parent.
		parentComposite.setData("hideLeft", this.getData("hideLeft"));

		BusinessEvaluationComposite businessEvaluationComposite = new BusinessEvaluationComposite(
				parentComposite, SWT.NONE);
		// 加载视图
		listener.loadComposite(this, businessEvaluationComposite);

		// Unlike most sibling actions, the expert listener is attached only after loadComposite
		// has returned, so it is not registered while the listener loads the view.
		businessEvaluationComposite.addExpertEvaluationListener((ExpertEvaluationListener)this.getData("expertEvaluationListener"));
	}

}
