/*
 * Serializable bean for one grade of fixed-grade scoring. It holds two score ranges as BigDecimal
 * bounds, each with a flag per end that says whether that bound is inclusive. No method checks the
 * bounds, so a minimum above its maximum, or a null bound, is kept as given.
 */
package com.gx.obe.web.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 定档评分的一个档位：档位名称、档位分值范围（itemMinScore～itemMaxScore）和适用的因素分值范围
 * （factorMinScore～factorMaxScore），include* 表示范围是否含边界。以 JSON 保存在步骤参数 PARAM_FIXED_FACTOR_LIST 中。
 */
public class FixedFactorItemVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private BigDecimal itemMinScore;
	private BigDecimal itemMaxScore;
	/**
	 * Both flags refer to itemMinScore and itemMaxScore. As primitives they default to false,
	 * which means an open bound.
	 */
	private boolean includeMin;
	private boolean includeMax;
	private BigDecimal factorMinScore;
	private BigDecimal factorMaxScore;
	/**
	 * These two flags pair with factorMinScore and factorMaxScore, separately from the item range
	 * flags.
	 */
	private boolean includeFactorMinScore;
	private boolean includeFactorMaxScore;

	public FixedFactorItemVo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getItemMinScore() {
		return itemMinScore;
	}

	public void setItemMinScore(BigDecimal itemMinScore) {
		this.itemMinScore = itemMinScore;
	}

	public BigDecimal getItemMaxScore() {
		return itemMaxScore;
	}

	public void setItemMaxScore(BigDecimal itemMaxScore) {
		this.itemMaxScore = itemMaxScore;
	}

	public boolean isIncludeMin() {
		return includeMin;
	}

	public void setIncludeMin(boolean includeMin) {
		this.includeMin = includeMin;
	}

	public boolean isIncludeMax() {
		return includeMax;
	}

	public void setIncludeMax(boolean includeMax) {
		this.includeMax = includeMax;
	}

	public BigDecimal getFactorMinScore() {
		return factorMinScore;
	}

	public void setFactorMinScore(BigDecimal factorMinScore) {
		this.factorMinScore = factorMinScore;
	}

	public BigDecimal getFactorMaxScore() {
		return factorMaxScore;
	}

	public void setFactorMaxScore(BigDecimal factorMaxScore) {
		this.factorMaxScore = factorMaxScore;
	}

	public boolean isIncludeFactorMinScore() {
		return includeFactorMinScore;
	}

	public void setIncludeFactorMinScore(boolean includeFactorMinScore) {
		this.includeFactorMinScore = includeFactorMinScore;
	}

	public boolean isIncludeFactorMaxScore() {
		return includeFactorMaxScore;
	}

	public void setIncludeFactorMaxScore(boolean includeFactorMaxScore) {
		this.includeFactorMaxScore = includeFactorMaxScore;
	}
}
