/*
 * Serializable bean carrying the filter settings for bill review. It holds values only and does no
 * filtering itself. The deviation-percentage bounds go with one filter type, while the weight
 * bounds are an extra condition switched on by weightAmong.
 */
package com.gx.obe.business.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 清单评审的清单筛选条件。filterType：all 全部，amongDeviationPercentage 偏差率在范围内，underControlLine 低于控制价，
 * exceedDouble 超过两倍；weightAmong 为 true 时再按权重范围（minWeight～maxWeight）筛选。
 */
public class BillFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String filterType;
	private BigDecimal minDeviationPercentage;
	private BigDecimal maxDeviationPercentage;
	/**
	 * Primitive boolean, so it is false by default and the weight range is off until set.
	 */
	private boolean weightAmong;
	/**
	 * The bounds are nullable BigDecimals, and nothing here checks that the minimum is not above
	 * the maximum.
	 */
	private BigDecimal minWeight;
	private BigDecimal maxWeight;

	public BillFilter() {
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public BigDecimal getMinDeviationPercentage() {
		return minDeviationPercentage;
	}

	public void setMinDeviationPercentage(BigDecimal minDeviationPercentage) {
		this.minDeviationPercentage = minDeviationPercentage;
	}

	public BigDecimal getMaxDeviationPercentage() {
		return maxDeviationPercentage;
	}

	public void setMaxDeviationPercentage(BigDecimal maxDeviationPercentage) {
		this.maxDeviationPercentage = maxDeviationPercentage;
	}

	public boolean isWeightAmong() {
		return weightAmong;
	}

	public void setWeightAmong(boolean weightAmong) {
		this.weightAmong = weightAmong;
	}

	public BigDecimal getMinWeight() {
		return minWeight;
	}

	public void setMinWeight(BigDecimal minWeight) {
		this.minWeight = minWeight;
	}

	public BigDecimal getMaxWeight() {
		return maxWeight;
	}

	public void setMaxWeight(BigDecimal maxWeight) {
		this.maxWeight = maxWeight;
	}
}
