/*
 * Shows the recommended winning candidates. run builds one of two table composites under the
 * listener's parent: RecommendRankResultTableComposite when this action holds data under key "09",
 * otherwise RecommonedResultTableComposite. Both are refreshed with the same project, rule, step
 * and operator user id and then handed to the listener.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.resutl.composite.RecommendRankResultTableComposite;
import com.gx.obe.evaluation.step.resutl.composite.RecommonedResultTableComposite;
import com.gx.obe.web.entity.evaluation.EvaluationStep;

import org.eclipse.swt.SWT;

/**
 * 
* @ClassName: RecommonedEvaluationResultAction 
* @Description: 推荐的中标候选人
 */
public class RecommonedEvaluationResultAction extends Action {
	
	@Override
	public void run() {
		ActionListener actionListener = getListener();
		if (actionListener != null) {
			actionListener.onLoad(this);
			EvaluationStep evaluationStep = (EvaluationStep) getData("evaluationStep");
			// Only whether a value is present under this key matters. The value itself is never
			// passed on, and both branches refresh from evaluationStep.
			EvaluationStep recommonedRank = (EvaluationStep)getData("09");//推荐排名独自成一个详情界面
			if (recommonedRank != null) {
				RecommendRankResultTableComposite evaluationComposite = new RecommendRankResultTableComposite(actionListener.getParentComposite(), SWT.NONE);
				evaluationComposite.refresh(getTenderProject(), getTenderProjectRule(), evaluationStep, (String) getData("operatorUserId"));
				actionListener.loadComposite(this, evaluationComposite);
			} else {
				// This is the fallback when nothing is stored under "09". It takes the same
				// arguments, so only the table type differs between the branches.
				RecommonedResultTableComposite evaluationComposite = new RecommonedResultTableComposite(actionListener.getParentComposite(), SWT.NONE);
				evaluationComposite.refresh(getTenderProject(), getTenderProjectRule(), evaluationStep, (String) getData("operatorUserId"));
				actionListener.loadComposite(this, evaluationComposite);
			}
		}
	}
}
