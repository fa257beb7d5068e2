/*
 * Shows the feature code check result. run stores the evaluation step and expert on the listener's
 * parent composite and builds a FeatureCodeCheckResultComposite that also receives this action. It
 * then attaches the action's expert evaluation listener and hands the composite to the listener.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.resutl.composite.FeatureCodeCheckResultComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 
* @ClassName: FeatureCodeCheckResultAction 
* @Description: 特征码检查
 */
public class FeatureCodeCheckResultAction extends Action {

	@Override
	public void run() {
		ActionListener listener = getListener();
		if (listener != null) {
			listener.onLoad(this);
			Composite parentComposite = listener.getParentComposite();
			parentComposite.setData("evaluationStep", getData("evaluationStep"));
			parentComposite.setData("expert", getData("expert"));
			// Passing this action lets the composite reach the action's data beyond the two keys
			// set on the parent.
			FeatureCodeCheckResultComposite evaluationComposite  =new FeatureCodeCheckResultComposite(parentComposite, this, SWT.NONE);
			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) getData("expertEvaluationListener");
			// The listener is attached before loadComposite, so it is in place when the composite
			// is loaded.
			evaluationComposite.addExpertEvaluationListener(expertEvaluationListener);
			listener.loadComposite(this, evaluationComposite);
		}
	}
	
}
