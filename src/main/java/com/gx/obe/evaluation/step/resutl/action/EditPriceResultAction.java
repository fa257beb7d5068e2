/*
 * Shows the second-quote price result. run collects the project, evaluation step and rule from
 * this action and builds an EditPriceResultComposite under the listener's parent. It fills the
 * composite through refresh and only then hands it to the listener.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.resutl.composite.EditPriceResultComposite;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

import org.eclipse.swt.SWT;

/**
 * 二次报价结果 页面
 */
public class EditPriceResultAction extends Action {

	@Override
	public void run() {
		ActionListener actionListener = getListener();
		if (actionListener == null) {
			return;
		}
		actionListener.onLoad(this);
		TenderProjectEntity tenderProjectEntity = getTenderProject();
		// The step comes from the "evaluationStep" data key, cast to EvaluationStep, rather than
		// from getEvaluationStep.
		EvaluationStep evaluationStep = (EvaluationStep) getData("evaluationStep");
		TenderProjectRuleEntity tenderProjectRuleEntity = getTenderProjectRule();
		EditPriceResultComposite composite = new EditPriceResultComposite(actionListener.getParentComposite(), SWT.NONE);
		// Unlike BusinessEvaluationResultAction, this refreshes before loadComposite, so the
		// composite already holds its data when it is loaded.
		composite.refresh(tenderProjectEntity, evaluationStep, tenderProjectRuleEntity);
		actionListener.loadComposite(this, composite);
	}
}
