/*
 * A serializable bean for one year's financial figures, each amount a BigDecimal, with plain
 * getters and setters.
 */
package com.gx.obe.components.core.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 结构化数据：年度财务报表（金额单位为元）。
 */
public class Finance implements Serializable {

	/**
	 * Fixed serialization id; changing it makes instances written under the old id unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The year is a String, so no numeric range or format is enforced on it.
	 */
	private String annual;
	/**
	 * Amounts use BigDecimal so yuan values keep exact decimals; any of them may be null, as none
	 * has a default.
	 */
	private BigDecimal total;
	private BigDecimal liabilities;
	private BigDecimal income;
	private BigDecimal mainIncome;
	private BigDecimal profit;
	private BigDecimal mainIncomeProfits;
	private BigDecimal paidUpCapital;

	public Finance() {
	}

	public String getAnnual() {
		return annual;
	}

	public void setAnnual(String annual) {
		this.annual = annual;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public BigDecimal getLiabilities() {
		return liabilities;
	}

	public void setLiabilities(BigDecimal liabilities) {
		this.liabilities = liabilities;
	}

	public BigDecimal getIncome() {
		return income;
	}

	public void setIncome(BigDecimal income) {
		this.income = income;
	}

	public BigDecimal getMainIncome() {
		return mainIncome;
	}

	public void setMainIncome(BigDecimal mainIncome) {
		this.mainIncome = mainIncome;
	}

	public BigDecimal getProfit() {
		return profit;
	}

	public void setProfit(BigDecimal profit) {
		this.profit = profit;
	}

	public BigDecimal getMainIncomeProfits() {
		return mainIncomeProfits;
	}

	public void setMainIncomeProfits(BigDecimal mainIncomeProfits) {
		this.mainIncomeProfits = mainIncomeProfits;
	}

	public BigDecimal getPaidUpCapital() {
		return paidUpCapital;
	}

	public void setPaidUpCapital(BigDecimal paidUpCapital) {
		this.paidUpCapital = paidUpCapital;
	}
}
