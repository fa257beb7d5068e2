package com.gx.obe.evaluation.step.listener;

/**
 * 专家评标监听器
 */
public interface ExpertEvaluationListener {

	/**
	 * 刷新
	 */
	void refresh();

	/**
	 * 专家打分完成，提交，设置背景图片
	 */
	void complete();
}
