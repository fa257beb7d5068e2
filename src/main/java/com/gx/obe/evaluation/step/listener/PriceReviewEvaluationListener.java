package com.gx.obe.evaluation.step.listener;

/**
 * 价格复核监听器
 */
public interface PriceReviewEvaluationListener {

	/**
	 * 价格评标动作
	 */
	void priceReviewEvaluation();
	
	/**
	 * 返回上一步
	 */
	void goBack();
}
