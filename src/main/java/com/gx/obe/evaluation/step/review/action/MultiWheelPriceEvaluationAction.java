/*
 * Opens a multi-round price view, choosing between RemoteMultiRoundsPriceComposite and
 * MultiRoundsPriceComposite. run reads the step's BidPriceSource parameter and builds the chosen
 * view from the parent and this action. It then attaches the expert listener and passes the view
 * to the listener. Unlike most sibling actions, nothing is copied onto the parent composite.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.MultiRoundsPriceComposite;
import com.gx.obe.evaluation.step.review.composite.RemoteMultiRoundsPriceComposite;
import com.gx.obe.web.entity.evaluation.EvaluationStep;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 多轮报价评审 Action
 * 
 * 
 */
public class MultiWheelPriceEvaluationAction extends Action {
	public MultiWheelPriceEvaluationAction() {
		super();
	}

	@Override
	public void run() {
		ActionListener listener = this.getListener();
		if (listener != null) {
			listener.onLoad(this);

			// The step must be non-null, because its parameter is read below without a check.
			EvaluationStep evaluationStep = (EvaluationStep) this.getData("evaluationStep");
			Composite parentComposite = listener.getParentComposite();

			ExpertEvaluationListener expertEvaluationListener = (ExpertEvaluationListener) this.getData("expertEvaluationListener");

			// Only the exact value "01" selects the remote view. Anything else, including null or
			// a non-String value, falls to MultiRoundsPriceComposite, because equals is called on
			// the constant.
			if ("01".equals(evaluationStep.getEvaluationParamByKey("BidPriceSource"))) {
				RemoteMultiRoundsPriceComposite newComposite = new RemoteMultiRoundsPriceComposite(parentComposite, this, SWT.NONE);
				newComposite.addExpertEvaluationListener(expertEvaluationListener);
				listener.loadComposite(this, newComposite);
			} else {
				// Both branches attach the same listener and call loadComposite in the same order;
				// they differ only in the view class.
				MultiRoundsPriceComposite newComposite = new MultiRoundsPriceComposite(parentComposite, this, SWT.NONE);
				newComposite.addExpertEvaluationListener(expertEvaluationListener);
				listener.loadComposite(this, newComposite);
			}
		}
	}

}
