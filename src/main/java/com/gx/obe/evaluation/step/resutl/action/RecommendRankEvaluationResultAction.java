/*
 * Shows the summary table of recommended rankings. run stores the evaluation step and expert on
 * the listener's parent composite. It then builds a RecommendRankEvaluationResultComposite with
 * this action, attaches the expert evaluation listener and hands the composite to the listener.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.resutl.composite.RecommendRankEvaluationResultComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 此页面表格用于显示汇总结果的推荐排名 
 **/
public class RecommendRankEvaluationResultAction extends Action {

	@Override
	public void run() {
		ActionListener listener = getListener();
		if (listener != null) {
			listener.onLoad(this);
			Composite parentComposite = listener.getParentComposite();
			// Only the step and expert go on the parent. Other values reach the composite through
			// this action, which its constructor receives.
			parentComposite.setData("evaluationStep", getData("evaluationStep"));
			parentComposite.setData("expert", getData("expert"));
			RecommendRankEvaluationResultComposite evaluationComposite  =new RecommendRankEvaluationResultComposite(parentComposite, this, SWT.NONE);
			// The cast fails if the value stored under this key is not an
			// ExpertEvaluationListener.
			evaluationComposite.addExpertEvaluationListener((ExpertEvaluationListener) getData("expertEvaluationListener"));
			listener.loadComposite(this, evaluationComposite);
		}
	}
	
}
