/*
 * One rule for filtering price samples by the gap between ranked low bids. It records which pair
 * is compared, the percentage limit, whether a gap equal to the limit counts, and which bid of the
 * pair is dropped.
 */
package com.gx.obe.formula;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 样本筛选：相邻报价偏差条件。compareType：SECOND_FIRST、THIRD_SECOND、THIRD_FIRST（第二低与最低等）；
 * 偏差超过 deviationPercent（include 含等于）时去掉该报价（removeLow 为去掉较低者）。
 */
public class SpecimenFilterConditionItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Any string is accepted here; nothing in this class limits it to the three listed codes.
	 */
	private String compareType;
	private BigDecimal deviationPercent;
	private boolean include;
	private boolean removeLow;

	public SpecimenFilterConditionItem() {
	}

	public String getCompareType() {
		return compareType;
	}

	public void setCompareType(String compareType) {
		this.compareType = compareType;
	}

	public BigDecimal getDeviationPercent() {
		return deviationPercent;
	}

	public void setDeviationPercent(BigDecimal deviationPercent) {
		this.deviationPercent = deviationPercent;
	}

	public boolean isInclude() {
		return include;
	}

	public void setInclude(boolean include) {
		this.include = include;
	}

	public boolean isRemoveLow() {
		return removeLow;
	}

	public void setRemoveLow(boolean removeLow) {
		this.removeLow = removeLow;
	}
}
