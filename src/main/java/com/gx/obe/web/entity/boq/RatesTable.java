/*
 * Holds one rate row of a bill of quantities as a flat serializable bean, placed within a tender,
 * supplier and project by its three ids. It keeps a base amount and a rate side by side but
 * computes no fee from them, so any charge derived from basePrice and rate comes from code that
 * reads this row.
 */
package com.gx.obe.web.entity.boq;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 工程量清单：规费、安全文明施工费等的费率表。rateType：00 规费，01 安全文明施工费。
 * rate 为百分比。
 */
public class RatesTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String supplierId;
	private String projectId;
	private String rateType;
	private String name;
	/**
	 * Stored as given; no range or sign check is made on basePrice or rate.
	 */
	private BigDecimal basePrice;
	private BigDecimal rate;
	private String remark;

	public RatesTable() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTenderId() {
		return tenderId;
	}

	public void setTenderId(String tenderId) {
		this.tenderId = tenderId;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getRateType() {
		return rateType;
	}

	public void setRateType(String rateType) {
		this.rateType = rateType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(BigDecimal basePrice) {
		this.basePrice = basePrice;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
