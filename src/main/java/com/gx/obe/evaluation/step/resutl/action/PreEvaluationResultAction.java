/*
 * Shows the bid-document preheating page by building a PreEvaluationResultComposite under the
 * listener's parent and handing it to the listener.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.resutl.composite.PreEvaluationResultComposite;

import org.eclipse.swt.SWT;

/**
 * 投标文件预热页面
 * 
 *
 */
public class PreEvaluationResultAction extends Action {

	@Override
	public void run() {
		ActionListener actionListerner = getListener();
		if (actionListerner != null) {
			actionListerner.onLoad(this);
			// The composite gets this action as its last constructor argument, and no data is set
			// on the parent.
			actionListerner.loadComposite(this, new PreEvaluationResultComposite(actionListerner.getParentComposite(), SWT.NONE, this));
		}
	}
}
