/*
 * Opens the ExpertSignEvaluationComposite view. run puts the project, step and expert on the
 * listener's parent composite and constructs the view there. It then registers the expert listener
 * and hands the view to loadComposite. Without a listener, run does nothing.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.ExpertSignEvaluationComposite;
import com.gx.obe.web.entity.tender.TenderProjectEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 专家到场 表评审 默认界面Action
 * 
 * 
 */
public class ExpertSignEvaluationAction extends Action {
	public ExpertSignEvaluationAction() {
		super();
	}
	
	@Override
	public void run() {
		ActionListener listener = this.getListener();
		if (listener != null) {
			listener.onLoad(this);
			
			TenderProjectEntity tenderProjectEntity = this.getTenderProject();
			
			Composite parentComposite = listener.getParentComposite();
			// The project is stored under tenderProjectEntity here, whereas several sibling
			// actions store it under tenderProject.
			parentComposite.setData("tenderProjectEntity", tenderProjectEntity);
			parentComposite.setData("evaluationStep", this.getData("evaluationStep"));
			parentComposite.setData("expert", this.getData("expert"));
			
			// A null value passes this cast; a value of any other type throws ClassCastException.
			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) this.getData("expertEvaluationListener");
			ExpertSignEvaluationComposite newComposite = new ExpertSignEvaluationComposite(parentComposite, SWT.NONE);
			newComposite.addExpertEvaluationListener(expertEvaluationListener);
			
			listener.loadComposite(this, newComposite);
		}
	}
	
	
}
