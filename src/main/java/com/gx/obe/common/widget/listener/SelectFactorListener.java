package com.gx.obe.common.widget.listener;

import com.gx.obe.web.entity.evaluation.EvaluationFactor;

/**
 * 评审因素选择回调
 */
public interface SelectFactorListener {
	/**
	 * @param evaluationFactor 选中的评审因素
	 */
	void setEvaluationFactor(EvaluationFactor evaluationFactor);
}
