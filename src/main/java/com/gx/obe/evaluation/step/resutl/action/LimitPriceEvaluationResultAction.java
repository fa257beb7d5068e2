/*
 * Shows the limit-price check result. run puts the evaluation step and operator user id on the
 * listener's parent composite. It then builds a LimitPriceCheckResultComposite, which also gets
 * this action, and hands it to the listener.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.resutl.composite.LimitPriceCheckResultComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 
* @ClassName: LimitPriceEvaluationResultAction 
* @Description: 限价检查
 */
public class LimitPriceEvaluationResultAction extends Action {

	@Override
	public void run() {
		ActionListener listener = getListener();
		if (listener != null) {
			listener.onLoad(this);
			Composite parentComposite = listener.getParentComposite();
			// Both values are copied from this action's data unchanged. A missing key is stored as
			// null.
			parentComposite.setData("evaluationStep", getData("evaluationStep"));
			parentComposite.setData("operatorUserId", getData("operatorUserId"));
			LimitPriceCheckResultComposite evaluationComposite  =new LimitPriceCheckResultComposite(parentComposite, this, SWT.NONE);
			listener.loadComposite(this, evaluationComposite);
		}
	}
	
}
