/*
 * Holds one supplier's row of business price evaluation: bid price, evaluation price, base price,
 * deviation rate, score and sort number. It only stores values through getters and setters and
 * computes nothing.
 */
package com.gx.obe.evaluation.step.entity;

import java.math.BigDecimal;

public class BusinessEvalResult {
	private String supplierId;
	private String supplierName;
	/**
	 * Every BigDecimal field stays null until its setter is called, so code doing arithmetic on a
	 * row must check each value first.
	 */
	private BigDecimal bidPrice;
	// 评估价
	private BigDecimal evaluationPrice;
	// 基准价
	private BigDecimal basePrice;
	// 偏差率
	private BigDecimal deviationRate;
	// 得分
	private BigDecimal score;

	// 序号
	private int sortNo = Integer.MAX_VALUE;

	public BigDecimal getBidPrice() {
		return bidPrice;
	}

	public void setBidPrice(BigDecimal bidPrice) {
		this.bidPrice = bidPrice;
	}

	public BigDecimal getScore() {
		return score;
	}

	public void setScore(BigDecimal score) {
		this.score = score;
	}

	/**
	 * sortNo starts at Integer.MAX_VALUE, not 0, so under ascending order a row that was never
	 * given a number lands after every numbered row.
	 */
	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	public void setEvaluationPrice(BigDecimal evaluationPrice) {
		this.evaluationPrice = evaluationPrice;
	}

	public BigDecimal getEvaluationPrice() {
		return evaluationPrice;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setBasePrice(BigDecimal basePrice) {
		this.basePrice = basePrice;
	}

	public BigDecimal getBasePrice() {
		return basePrice;
	}

	public void setDeviationRate(BigDecimal deviationRate) {
		this.deviationRate = deviationRate;
	}

	public BigDecimal getDeviationRate() {
		return deviationRate;
	}
}
