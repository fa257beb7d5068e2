/*
 * Concrete inventory price-check node. All comparison logic and tree fields come from
 * PriceCheckResult, typed with this class so that parents and children are inventory results.
 */
package com.gx.obe.business.vo;

import com.gx.obe.web.entity.evaluation.EvaluationStep;

/**
 * 清标：清单综合单价检查结果（树形）。price 为投标单价，comparePrice 为按定额子目合价 / 工程量反算的单价。
 */
public class InventoryPriceCheckResult extends PriceCheckResult<InventoryPriceCheckResult> {

	private static final long serialVersionUID = 1L;

	public InventoryPriceCheckResult() {
	}

	/**
	 * @param evaluationStep 清标步骤，提供差额率上下限参数（maxDifferenceRate、minDifferenceRate）
	 */
	public InventoryPriceCheckResult(EvaluationStep evaluationStep) {
		super(evaluationStep);
	}
}
