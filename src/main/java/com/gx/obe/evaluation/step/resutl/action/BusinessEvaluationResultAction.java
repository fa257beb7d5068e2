/*
 * Shows the business evaluation result: run builds a BusinessEvaluationResultComposite under the
 * listener's parent composite, registers it with the listener, then fills it.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.resutl.composite.BusinessEvaluationResultComposite;

import org.eclipse.swt.SWT;

public class BusinessEvaluationResultAction extends Action {

	@Override
	public void run() {
		ActionListener actionListener = getListener();
		// Without a listener there is no parent to build into, so run does nothing.
		if (actionListener == null) {
			return;
		}
		actionListener.onLoad(this);
		BusinessEvaluationResultComposite composite = new BusinessEvaluationResultComposite(actionListener.getParentComposite(), SWT.NONE);
		actionListener.loadComposite(this, composite);
		// Here refresh runs after loadComposite, using the project, step and rule held by this
		// action.
		composite.refresh(getTenderProject(), getEvaluationStep(), getTenderProjectRule());
	}
}
