/*
 * Shows the bid-cleaning check result. run puts the project, rule, evaluation step and expert on
 * the listener's parent composite as keyed data. It then builds a CleanTenderCheckResultComposite
 * under that parent and attaches the ExpertEvaluationListener held by this action. Finally it
 * hands the composite to the listener.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.resutl.composite.CleanTenderCheckResultComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * 清标检查结果
 *
 */
public class ClearTenderEvaluationResultAction extends Action {
	
	@Override
	public void run() {
		ActionListener listener = getListener();
		if (listener != null) {
			listener.onLoad(this);
			Composite parentComposite = listener.getParentComposite();
			// The key names here are "tenderProject" and "projectRule". Other actions use
			// different names for the same objects, so the composite must read exactly these keys.
			parentComposite.setData("tenderProject", getTenderProject());
			parentComposite.setData("projectRule", getTenderProjectRule());
			parentComposite.setData("evaluationStep", getData("evaluationStep"));
			parentComposite.setData("expert", getData("expert"));
			CleanTenderCheckResultComposite evaluationComposite = new CleanTenderCheckResultComposite(parentComposite, SWT.NONE);
			// The cast fails if something other than an ExpertEvaluationListener is stored under
			// this key.
			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) getData("expertEvaluationListener");
			evaluationComposite.addExpertEvaluationListener(expertEvaluationListener);
			listener.loadComposite(this, evaluationComposite);
		}
	}
	
}
