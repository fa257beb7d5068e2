/*
 * Shows the veto vote result. run puts the evaluation step and operator user id on the listener's
 * parent composite. It then builds a VetoBidEvaluationResultComposite, which also gets this
 * action, and hands it to the listener.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.resutl.composite.VetoBidEvaluationResultComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 
* @ClassName: VetoBidEvaluationResultAction 
* @Description: 否决投票结果
 */
public class VetoBidEvaluationResultAction extends Action {
	@Override
	public void run() {
		ActionListener listener = getListener();
		if (listener != null) {
			listener.onLoad(this);
			Composite parentComposite = listener.getParentComposite();
			// The keys are set before construction so they are already on the parent when the
			// composite's constructor runs.
			parentComposite.setData("evaluationStep", getData("evaluationStep"));
			parentComposite.setData("operatorUserId", getData("operatorUserId"));
			VetoBidEvaluationResultComposite evaluationComposite  =new VetoBidEvaluationResultComposite(parentComposite, this, SWT.NONE);
			listener.loadComposite(this, evaluationComposite);
		}
	}
	
}
