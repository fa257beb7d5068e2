/*
 * Opens the BusinessVetoEvaluationComposite view. run copies the project, step, expert and
 * hideLeft from the action's data onto the listener's parent composite and builds the view under
 * it. It hands the view to the listener first and only then registers the expert listener. Without
 * a listener, run does nothing.
 */
package com.gx.obe.evaluation.step.review.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.review.composite.BusinessVetoEvaluationComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 商务否决
 * 
 */
public class BusinessVetoEvaluationAction extends Action {

	public BusinessVetoEvaluationAction() {
		super();
	}

	@Override
	public void run() {
		ActionListener listener = this.getListener();
		// 监听器为空
		if (listener == null) {
			return;
		}
		
		// 加载进度
		listener.onLoad(this);
		// 获取面板
		Composite parentComposite = listener.getParentComposite();
		// 设置数据
		parentComposite.setData("tenderProject", this.getData("tenderProject"));
		// The project comes from the data map under tenderProject rather than from
		// getTenderProject as in several sibling actions. All four keys are written even when
		// their value is null.
		parentComposite.setData("evaluationStep", this.getData("evaluationStep"));
		parentComposite.setData("expert", this.getData("expert"));
		parentComposite.setData("hideLeft", this.getData("hideLeft"));
		// 加载面板
		BusinessVetoEvaluationComposite businessVetoEvaluationComposite = new BusinessVetoEvaluationComposite(
				parentComposite, SWT.NONE);
		// loadComposite runs before addExpertEvaluationListener, so the expert listener is not
		// attached yet while the view is being loaded.
		listener.loadComposite(this, businessVetoEvaluationComposite);
		// 添加监听
		businessVetoEvaluationComposite.addExpertEvaluationListener((ExpertEvaluationListener)this.getData("expertEvaluationListener"));

	}

}
