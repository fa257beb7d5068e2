/*
 * Shows the business veto evaluation result by building its composite under the listener's parent
 * composite. The project and step are passed as keyed data on the parent, not through a refresh
 * call.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.resutl.composite.BusinessVetoEvaluationResultComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class BusinessVetoEvaluationResultAction extends Action {

	@Override
	public void run() {
		ActionListener actionListener = getListener();
		if (actionListener == null) {
			return;
		}
		actionListener.onLoad(this);
		Composite parentComposite = actionListener.getParentComposite();
		// These keys are set before the composite is constructed, so they are already on the
		// parent when its constructor runs.
		parentComposite.setData("tenderProject", getData("tenderProject"));
		parentComposite.setData("evaluationStep", getData("evaluationStep"));
		actionListener.loadComposite(this, new BusinessVetoEvaluationResultComposite(parentComposite, SWT.NONE));
	}
}
