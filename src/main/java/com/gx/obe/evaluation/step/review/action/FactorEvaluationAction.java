/*
 * Picks and opens the view for an evaluation step. run copies the project, step, rule, expert and
 * menu onto the listener's parent composite. It then chooses the view class from the step's
 * EVALUATION_TYPE parameter, attaches the expert listener and hands the view to the listener. Both
 * possible views are held as EvaluationView, which is where the shared addExpertEvaluationListener
 * call is made.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.composite.FactorEvaluationComposite;
import com.gx.obe.evaluation.step.composite.struct.AiEvaluationComposite;
import com.gx.obe.evaluation.step.composite.struct.EvaluationView;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.web.entity.evaluation.EvaluationStep;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 列表评审 默认界面Action
 * 
 * 
 */
public class FactorEvaluationAction extends Action {
	public FactorEvaluationAction() {
		super();
	}
	
	@Override
	public void run() {
		ActionListener listener = this.getListener();
		if (listener != null) {
			listener.onLoad(this);
			
			// The step must not be null, because its parameter is read below without a check.
			EvaluationStep evaluationStep = (EvaluationStep) this.getData("evaluationStep");
			
			Composite parentComposite = listener.getParentComposite();
			parentComposite.setData("tenderProjectEntity", this.getData("tenderProjectEntity"));
			parentComposite.setData("evaluationStep", evaluationStep);
			parentComposite.setData("tenderProjectRuleEntity", this.getData("tenderProjectRuleEntity"));
			parentComposite.setData("expert", this.getData("expert"));
			// Unlike the other keys, menu comes from getMenu rather than from the data map.
			parentComposite.setData("menu", this.getMenu());
			
			EvaluationView newComposite = null;
			// The value is cast to String, so a parameter stored as another type throws
			// ClassCastException.
			String evalType = (String) evaluationStep.getEvaluationParamByKey("EVALUATION_TYPE");
			// Both EVALUATION_TYPE_AI and EVALUATION_TYPE_SINGLE build an AiEvaluationComposite.
			// Any other value, including null, falls through to FactorEvaluationComposite, because
			// equals is called on the constant.
			if ("EVALUATION_TYPE_AI".equals(evalType)) {
				newComposite = new AiEvaluationComposite(parentComposite, SWT.NONE);
			} else if ("EVALUATION_TYPE_SINGLE".equals(evalType)) {
				newComposite = new AiEvaluationComposite(parentComposite, SWT.NONE);
			} else {
				newComposite = new FactorEvaluationComposite(parentComposite, SWT.NONE);
			}
			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) this.getData("expertEvaluationListener");
			newComposite.addExpertEvaluationListener(expertEvaluationListener);
			
			listener.loadComposite(this, newComposite);
		}
	}
	
}
