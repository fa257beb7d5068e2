/*
 * Holds the result of applying a price formula to one bid: deviation rate, price score, final
 * price score and the formula text used. The fields are public and also have getters and setters,
 * so they may be read or written either way, and all start as null.
 */
package com.gx.obe.evaluation.step.entity;

import java.math.BigDecimal;

/**
 * 计算公式结果
 */
public class CalculationResult {

	// 偏差率
	public BigDecimal deviationRate;

	// 价格得分
	public BigDecimal priceScore;

	// 价格最终得分
	public BigDecimal priceFinalScore;

	// 本次报价取的公式
	public String formual;

	// 偏差率
	public BigDecimal getDeviationRate() {
		return deviationRate;
	}

	public void setDeviationRate(BigDecimal deviationRate) {
		this.deviationRate = deviationRate;
	}

	// 价格得分
	public BigDecimal getPriceScore() {
		return priceScore;
	}

	public void setPriceScore(BigDecimal priceScore) {
		this.priceScore = priceScore;
	}

	// 价格最终得分
	public BigDecimal getPriceFinalScore() {
		return priceFinalScore;
	}

	public void setPriceFinalScore(BigDecimal priceFinalScore) {
		this.priceFinalScore = priceFinalScore;
	}

	// 本次报价取的公式
	public String getFormual() {
		return formual;
	}

	public void setFormual(String formual) {
		this.formual = formual;
	}
}
