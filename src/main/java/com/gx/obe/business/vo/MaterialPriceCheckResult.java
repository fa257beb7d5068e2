/*
 * Concrete material price-check node that adds nothing to PriceCheckResult. Its type argument
 * makes parents and children material results, keeping them apart from inventory results.
 */
package com.gx.obe.business.vo;

import com.gx.obe.web.entity.evaluation.EvaluationStep;

/**
 * 清标：材料单价检查结果（树形）。price 为材料单价，comparePrice 为按子材料单价 × 含量反算的单价。
 */
public class MaterialPriceCheckResult extends PriceCheckResult<MaterialPriceCheckResult> {

	private static final long serialVersionUID = 1L;

	public MaterialPriceCheckResult() {
	}

	/**
	 * @param evaluationStep 清标步骤，提供差额率上下限参数（maxDifferenceRate、minDifferenceRate）
	 */
	public MaterialPriceCheckResult(EvaluationStep evaluationStep) {
		super(evaluationStep);
	}
}
