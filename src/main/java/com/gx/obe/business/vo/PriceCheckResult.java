/*
 * Generic tree node for unit-price checks, comparing a bid price with a reference comparePrice and
 * classifying the gap. getDifference feeds getDifferenceRate, which getFlag compares with the
 * step's upper and lower rate limits. The self-referencing type parameter lets each subclass type
 * its parent and children as itself. parent and evaluationStep are transient, so a deserialized
 * node uses the default limits of 25 and -25.
 */
package com.gx.obe.business.vo;

import com.gx.obe.web.entity.evaluation.EvaluationStep;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 清标：单价检查结果（树形）的共同部分：差额、差额率与偏离标志。T 为具体结果类型（清单综合单价、材料单价）。
 */
public abstract class PriceCheckResult<T extends PriceCheckResult<T>> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 未设置过高差额率时的默认值（%） */
	private static final BigDecimal DEFAULT_MAX_RATE = BigDecimal.valueOf(25);
	/** 未设置过低差额率时的默认值（%） */
	private static final BigDecimal DEFAULT_MIN_RATE = BigDecimal.valueOf(-25);

	private String code;
	private String name;
	private String unit;
	private BigDecimal quantity;
	private BigDecimal price;
	private BigDecimal comparePrice;
	private transient T parent;
	private List<T> childList;
	private transient EvaluationStep evaluationStep;

	protected PriceCheckResult() {
	}

	/**
	 * @param evaluationStep 清标步骤，提供差额率上下限参数（maxDifferenceRate、minDifferenceRate）
	 */
	protected PriceCheckResult(EvaluationStep evaluationStep) {
		this.evaluationStep = evaluationStep;
	}

	/**
	 * 差额 = price − comparePrice（有正负）；任一为空时为 null
	 */
	public BigDecimal getDifference() {
		if (price == null || comparePrice == null) {
			return null;
		}
		// Signed: positive when the bid price is above the reference.
		return price.subtract(comparePrice);
	}

	/**
	 * 差额率（%）= 差额 / comparePrice × 100，保留两位小数；无法计算时为 null
	 */
	public BigDecimal getDifferenceRate() {
		BigDecimal difference = getDifference();
		// A zero comparePrice gives null instead of dividing by zero. A null difference already
		// means price or comparePrice is missing.
		if (difference == null || comparePrice.signum() == 0) {
			return null;
		}
		// The rate is relative to comparePrice, not price: price 125 and comparePrice 100 give
		// 25.00. A negative comparePrice flips the sign.
		return difference.multiply(BigDecimal.valueOf(100)).divide(comparePrice, 2, RoundingMode.HALF_UP);
	}

	/**
	 * 单价是否偏离：1 过高（差额率大于上限，默认 25%），-1 过低（小于下限，默认 -25%），0 正常或无法比较。
	 * 上限须为正数、下限须为负数，否则使用默认值。
	 */
	public int getFlag() {
		BigDecimal rate = getDifferenceRate();
		if (rate == null) {
			return 0;
		}
		BigDecimal max = evaluationStep == null ? null : evaluationStep.getEvaluationParamByKey("maxDifferenceRate", BigDecimal.class);
		// A zero or negative upper limit falls back to 25, and below, a zero or positive lower
		// limit falls back to -25.
		if (max == null || max.signum() <= 0) {
			max = DEFAULT_MAX_RATE;
		}
		BigDecimal min = evaluationStep == null ? null : evaluationStep.getEvaluationParamByKey("minDifferenceRate", BigDecimal.class);
		if (min == null || min.signum() >= 0) {
			min = DEFAULT_MIN_RATE;
		}
		// Both bounds are exclusive. With the default limits, rate 25.00 gives 0, 25.01 gives 1,
		// and -25.01 gives -1.
		if (rate.compareTo(max) > 0) {
			return 1;
		}
		if (rate.compareTo(min) < 0) {
			return -1;
		}
		return 0;
	}

	/**
	 * 添加下级结果
	 */
	public void addChild(T child) {
		// The list is created lazily and leaves keep it null. The child's parent is not set here.
		if (childList == null) {
			childList = new ArrayList<T>();
		}
		childList.add(child);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getComparePrice() {
		return comparePrice;
	}

	public void setComparePrice(BigDecimal comparePrice) {
		this.comparePrice = comparePrice;
	}

	public T getParent() {
		return parent;
	}

	public void setParent(T parent) {
		this.parent = parent;
	}

	public List<T> getChildList() {
		return childList;
	}

	public void setChildList(List<T> childList) {
		this.childList = childList;
	}
}
