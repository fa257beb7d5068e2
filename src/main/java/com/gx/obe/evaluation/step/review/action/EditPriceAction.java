/*
 * Shows an EditPriceComposite view under the listener's parent. It attaches the expert listener,
 * fills the view through refresh with the project, step, rule and a hideLeft flag, then hands it
 * to the listener. Unlike most sibling actions, these values are passed as refresh arguments
 * rather than stored on the parent composite.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.EditPriceComposite;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

import org.eclipse.swt.SWT;

public class EditPriceAction extends Action {
	public EditPriceAction(){
		super();
	}
	
	@Override
	public void run(){
		ActionListener listener = this.getListener();
		if (listener == null){
			return;
		}
        listener.onLoad(this);
        
        TenderProjectEntity tenderProjectEntity = this.getTenderProject();
        // If the value stored under evaluationStep is not an EvaluationStep, this cast throws
        // ClassCastException; a null value passes through.
        EvaluationStep evaluationStep = (EvaluationStep)this.getData("evaluationStep");
        TenderProjectRuleEntity tenderProjectRuleEntity = this.getTenderProjectRule();
        ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) this.getData("expertEvaluationListener");
        EditPriceComposite newComposite = new EditPriceComposite(listener.getParentComposite(), SWT.NONE);
        newComposite.addExpertEvaluationListener(expertEvaluationListener);
        // Any non-null hideLeft counts as true. For example, a stored Boolean.FALSE still yields
        // true here, and only an absent value yields false.
        newComposite.refresh(tenderProjectEntity, evaluationStep, tenderProjectRuleEntity, this.getData("hideLeft") != null);
        listener.loadComposite(this, newComposite);
	}
}
