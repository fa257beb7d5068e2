/*
 * Models one node of the fee-rate check tree: whole project, single project, unit project or rate
 * row, linked through parent and childList. isReasonable compares the declared price with the
 * recalculated one and hands the tolerance decision to ArithmeticErrorCheckResult, together with
 * the step given to the constructor. parent and evaluationStep are transient, so a deserialized
 * tree keeps only its child lists, and its nodes then hold a null step.
 */
package com.gx.obe.business.vo;

import com.gx.obe.web.entity.evaluation.EvaluationStep;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 清标：规费/安全文明施工费费率检查结果（树形）。checkType：01 总工程，02 单项工程，03 单位工程，空为费率行。
 * 单位工程行的 price 为投标文件中的费用，calculate 为按费率表重新计算的费用。
 */
public class RatesCheckResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String checkType;
	private BigDecimal price;
	private BigDecimal rate;
	private BigDecimal calculate;
	private String calculateRemark;
	private String opinion;
	private transient RatesCheckResult parent;
	private List<RatesCheckResult> childList;
	private transient EvaluationStep evaluationStep;

	public RatesCheckResult() {
	}

	/**
	 * @param evaluationStep 清标步骤，提供允许误差参数
	 */
	public RatesCheckResult(EvaluationStep evaluationStep) {
		this.evaluationStep = evaluationStep;
	}

	/**
	 * 投标费用与计算费用是否一致：按步骤的允许误差比较（见 ArithmeticErrorCheckResult），空值按 0 计
	 */
	public boolean isReasonable() {
		// A null price or calculate counts as zero, so a row with neither value has difference 0
		// and rate 0.
		BigDecimal declared = price == null ? BigDecimal.ZERO : price;
		BigDecimal calculated = calculate == null ? BigDecimal.ZERO : calculate;
		BigDecimal difference = declared.subtract(calculated).abs();
		BigDecimal differenceRate;
		if (difference.signum() == 0) {
			differenceRate = BigDecimal.ZERO;
		} else if (declared.signum() == 0) {
			// A non-zero difference against a zero declared price has no percentage, so null is
			// passed on; e.g. price 0 and calculate 5 give difference 5 and rate null.
			differenceRate = null;
		} else {
			// The rate is a percentage of the declared price, to two decimals and rounded half up:
			// price 200 and calculate 197 give difference 3 and rate 3 × 100 / 200 = 1.50.
			differenceRate = difference.multiply(BigDecimal.valueOf(100)).divide(declared.abs(), 2, RoundingMode.HALF_UP);
		}
		return ArithmeticErrorCheckResult.isWithinTolerance(evaluationStep, difference, differenceRate);
	}

	/**
	 * 添加下级结果
	 */
	public void addChild(RatesCheckResult child) {
		// The list is created on the first add, so getChildList returns null for a node without
		// children; addChild does not set the child's parent, which needs its own setParent call.
		if (childList == null) {
			childList = new ArrayList<RatesCheckResult>();
		}
		childList.add(child);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public BigDecimal getCalculate() {
		return calculate;
	}

	public void setCalculate(BigDecimal calculate) {
		this.calculate = calculate;
	}

	public String getCalculateRemark() {
		return calculateRemark;
	}

	public void setCalculateRemark(String calculateRemark) {
		this.calculateRemark = calculateRemark;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public RatesCheckResult getParent() {
		return parent;
	}

	public void setParent(RatesCheckResult parent) {
		this.parent = parent;
	}

	public List<RatesCheckResult> getChildList() {
		return childList;
	}

	public void setChildList(List<RatesCheckResult> childList) {
		this.childList = childList;
	}
}
