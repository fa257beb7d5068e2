/*
 * Serializable bean for one tier. It stores the bounds, their inclusion flags, the rate and its
 * direction, and computes nothing itself. Following the rule in the class comment, an average of
 * 100 with avgFloat 5 and downFloat true gives a base price of 100 × (1 − 5%) = 95.
 */
package com.gx.obe.formula;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 基准价参数：按有效报价平均值所在区间取下浮（或上浮）率的一档。
 * 平均值在 floatRangeMin～floatRangeMax（include* 表示含边界）时，基准价 = 平均值 ×（1 ∓ avgFloat%）。
 */
public class AvgFloatRangeItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Bounds default to null and flags to false, so an unset tier has no bounds and excludes both
	 * edges.
	 */
	private BigDecimal floatRangeMin;
	private boolean includeFloatRangeMin;
	private BigDecimal floatRangeMax;
	private boolean includeFloatRangeMax;
	/**
	 * A percentage: 5 means 5%. downFloat selects the minus sign, and false selects the plus sign.
	 */
	private BigDecimal avgFloat;
	private boolean downFloat;

	public AvgFloatRangeItem() {
	}

	public BigDecimal getFloatRangeMin() {
		return floatRangeMin;
	}

	public void setFloatRangeMin(BigDecimal floatRangeMin) {
		this.floatRangeMin = floatRangeMin;
	}

	public boolean isIncludeFloatRangeMin() {
		return includeFloatRangeMin;
	}

	public void setIncludeFloatRangeMin(boolean includeFloatRangeMin) {
		this.includeFloatRangeMin = includeFloatRangeMin;
	}

	public BigDecimal getFloatRangeMax() {
		return floatRangeMax;
	}

	public void setFloatRangeMax(BigDecimal floatRangeMax) {
		this.floatRangeMax = floatRangeMax;
	}

	public boolean isIncludeFloatRangeMax() {
		return includeFloatRangeMax;
	}

	public void setIncludeFloatRangeMax(boolean includeFloatRangeMax) {
		this.includeFloatRangeMax = includeFloatRangeMax;
	}

	public BigDecimal getAvgFloat() {
		return avgFloat;
	}

	public void setAvgFloat(BigDecimal avgFloat) {
		this.avgFloat = avgFloat;
	}

	public boolean isDownFloat() {
		return downFloat;
	}

	public void setDownFloat(boolean downFloat) {
		this.downFloat = downFloat;
	}
}
