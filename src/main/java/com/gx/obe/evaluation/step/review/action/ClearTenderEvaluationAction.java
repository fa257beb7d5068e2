/*
 * Shows the BusinessClearTenderComposite view. When a listener is present, run stores the project,
 * rule, step and expert on the listener's parent composite and builds the view there. It then
 * attaches the expert listener and passes the view to loadComposite.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.BusinessClearTenderComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 清标评审 默认界面Action
 * 
 */
public class ClearTenderEvaluationAction extends Action {
	public ClearTenderEvaluationAction() {
		super();
	}

	@Override
	public void run() {
		ActionListener listener = this.getListener();
		if (listener != null) {
			listener.onLoad(this);

			Composite parentComposite = listener.getParentComposite();
			parentComposite.setData("tenderProject", this.getTenderProject());
			// The project and rule come from the action's own getters, while the step and expert
			// come from its data map.
			parentComposite.setData("projectRule", this.getTenderProjectRule());
			parentComposite.setData("evaluationStep", this.getData("evaluationStep"));
			parentComposite.setData("expert", this.getData("expert"));

			BusinessClearTenderComposite clearTenderComposite = new BusinessClearTenderComposite(parentComposite, SWT.NONE);
			// The listener is registered before loadComposite, so it is already attached when the
			// view is handed over.
			clearTenderComposite.addExpertEvaluationListener((ExpertEvaluationListener)this.getData("expertEvaluationListener"));

			listener.loadComposite(this, clearTenderComposite);
		}
	}
}
