/*
 * Builds the check-result view for the current evaluation step. When a listener is attached, it
 * copies the tender project, its rule, the step and the expert onto the listener's parent
 * composite. It then builds a TianYanCheckResultComposite there, wires the expert-evaluation
 * listener and hands the view back through loadComposite. Without a listener, run does nothing.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.composite.TianYanCheckResultComposite;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.web.entity.tender.TenderProjectEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class TianYanCheckResultAction extends Action{

	@Override
	public void run() {
		ActionListener actionListener = this.getListener();
		if(actionListener != null){

			actionListener.onLoad(this);
			TenderProjectEntity tenderProject = this.getTenderProject();
			
			Composite composite = actionListener.getParentComposite();
			// These values are stored before the child composite is constructed, so they are
			// already on its parent when it is created.
			composite.setData("tenderProject", tenderProject);
			composite.setData("projectRule", this.getTenderProjectRule());
			composite.setData("evaluationStep", this.getData("evaluationStep"));
			composite.setData("expert", this.getData("expert"));
			TianYanCheckResultComposite evaluationComposite = new TianYanCheckResultComposite(composite, SWT.NONE);			
			
			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) this.getData("expertEvaluationListener");
			evaluationComposite.addExpertEvaluationListener(expertEvaluationListener);
			actionListener.loadComposite(this, evaluationComposite);
		}
	}
}
