/*
 * Shows the expert sign-in result by building an ExpertSignResultComposite, filling it with the
 * tender project and handing it to the listener.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.resutl.composite.ExpertSignResultComposite;

import org.eclipse.swt.SWT;

public class ExpertSignResutlAction extends Action {

	@Override
	public void run() {
		ActionListener listener = getListener();
		if (listener != null) {
			listener.onLoad(this);
			ExpertSignResultComposite evaluationComposite = new ExpertSignResultComposite(listener.getParentComposite(), SWT.NONE);
			// Only the project is passed in; the composite needs no step or rule from here.
			evaluationComposite.refresh(getTenderProject());
			listener.loadComposite(this, evaluationComposite);
		}
	}
}
