/*
 * A serializable bean for one contract record, with its goods details grouped in
 * PerformanceDetails entries held by detailsList.
 */
package com.gx.obe.components.core.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 结构化数据：一条业绩（合同）。
 */
public class Performance implements Serializable {

	/**
	 * Fixed serialization id shared in style with the other beans here.
	 */
	private static final long serialVersionUID = 1L;

	private String purchasingUnit;
	private String partner;
	/**
	 * Signing date is a mutable Date stored and returned by reference.
	 */
	private Date singningDate;
	private BigDecimal singningTotal;
	private String purchaser;
	private String purchaserPhone;
	/**
	 * Starts as an empty list, so callers can add to getDetailsList directly; setDetailsList
	 * replaces the list and may leave it null.
	 */
	private List<PerformanceDetails> detailsList = new ArrayList<PerformanceDetails>();

	public Performance() {
	}

	public String getPurchasingUnit() {
		return purchasingUnit;
	}

	public void setPurchasingUnit(String purchasingUnit) {
		this.purchasingUnit = purchasingUnit;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public Date getSingningDate() {
		return singningDate;
	}

	public void setSingningDate(Date singningDate) {
		this.singningDate = singningDate;
	}

	public BigDecimal getSingningTotal() {
		return singningTotal;
	}

	public void setSingningTotal(BigDecimal singningTotal) {
		this.singningTotal = singningTotal;
	}

	public String getPurchaser() {
		return purchaser;
	}

	public void setPurchaser(String purchaser) {
		this.purchaser = purchaser;
	}

	public String getPurchaserPhone() {
		return purchaserPhone;
	}

	public void setPurchaserPhone(String purchaserPhone) {
		this.purchaserPhone = purchaserPhone;
	}

	public List<PerformanceDetails> getDetailsList() {
		return detailsList;
	}

	public void setDetailsList(List<PerformanceDetails> detailsList) {
		this.detailsList = detailsList;
	}
}
