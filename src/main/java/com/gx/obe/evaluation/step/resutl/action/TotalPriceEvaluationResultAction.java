/*
 * Shows the result of the total-price method. run builds a TotalPriceResultComposite under the
 * listener's parent and fills it through refresh with the project, rule, step and operator user
 * id. It then hands the composite to the listener.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.resutl.composite.TotalPriceResultComposite;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

import org.eclipse.swt.SWT;

/**
 * 总价法万能分结果界面
 */
public class TotalPriceEvaluationResultAction extends Action {

	@Override
	public void run() {
		ActionListener actionListener = getListener();
		if (actionListener != null) {
			actionListener.onLoad(this);
			TenderProjectEntity tenderProjectEntity = getTenderProject();
			TenderProjectRuleEntity tenderProjectRuleEntity = getTenderProjectRule();
			// The step is read from the "evaluationStep" data key and cast, rather than taken from
			// getEvaluationStep.
			EvaluationStep evaluationStep = (EvaluationStep) getData("evaluationStep");
			TotalPriceResultComposite evaluationComposite = new TotalPriceResultComposite(actionListener.getParentComposite(), SWT.NONE);
			// The argument order here is project, rule, step, user id. EditPriceResultComposite's
			// refresh takes the step before the rule.
			evaluationComposite.refresh(tenderProjectEntity, tenderProjectRuleEntity, evaluationStep, (String) getData("operatorUserId"));
			actionListener.loadComposite(this, evaluationComposite);
		}
	}
}
