/*
 * Shows the result of multi-round pricing. run picks one of two composites based on the step's
 * "BidPriceSource" parameter and hands it to the listener. For online quotes the remote composite
 * gets this action and a "result" flag on the parent. For offline quotes the result composite is
 * filled through refresh with the project, rule, step and operator user id.
 */
package com.gx.obe.evaluation.step.resutl.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.resutl.composite.MultiRoundsPriceResultComposite;
import com.gx.obe.evaluation.step.review.composite.RemoteMultiRoundsPriceComposite;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 
* @ClassName: MultiWheelPriceEvaluationResultAction 
* @Description: 多轮报价结果
 */
public class MultiWheelPriceEvaluationResultAction extends Action{
	
	@Override
	public void run() {
		ActionListener actionListener = getListener();
		if (actionListener == null) {
			return;
		}
		actionListener.onLoad(this);
		TenderProjectEntity tenderProjectEntity = getTenderProject();
		EvaluationStep evaluationStep = getEvaluationStep();
		Boolean result = (Boolean) getData("result");
		TenderProjectRuleEntity tenderProjectRuleEntity = getTenderProjectRule();
		Composite parentComposite = actionListener.getParentComposite();
		
		// Only the exact value "01" selects the online branch. Any other value, including null,
		// falls to the offline branch.
		String bidPriceSource = evaluationStep.getEvaluationParamByKey("BidPriceSource");
		if("01".equals(bidPriceSource)){//线上报价
			// The flag is set on the parent before the remote composite is constructed, so it is
			// present when that constructor runs. It is always true here, whatever this action
			// holds under "result".
			parentComposite.setData("result", true);
			RemoteMultiRoundsPriceComposite evaluationComposite = new RemoteMultiRoundsPriceComposite(parentComposite, this, SWT.NONE);
			actionListener.loadComposite(this, evaluationComposite);	
		}else{//线下报价
			// In this branch the composite is refreshed before it is loaded, and the operator user
			// id is cast from action data to String.
			MultiRoundsPriceResultComposite evaluationResultComposite = new MultiRoundsPriceResultComposite(parentComposite, SWT.NONE);
			evaluationResultComposite.refresh(tenderProjectEntity, tenderProjectRuleEntity, evaluationStep, (String) getData("operatorUserId"));
			actionListener.loadComposite(this, evaluationResultComposite);
		}
	}
}
