/*
 * Serializable bean recording one supplier's bid bond for a tender: amount, payment type code and
 * a timestamp.
 */
package com.gx.obe.web.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 供应商投标保证金。bidCashDeposiPpayType：1 现金缴纳。
 */
public class SupplierBidBond implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String supplierId;
	/**
	 * Null until set, and no scale or sign is enforced.
	 */
	private BigDecimal amount;
	/**
	 * Stored as a string code; only 1 has a stated meaning, and nothing here restricts other
	 * values.
	 */
	private String bidCashDeposiPpayType;
	private Date renderTime;

	public SupplierBidBond() {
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

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getBidCashDeposiPpayType() {
		return bidCashDeposiPpayType;
	}

	public void setBidCashDeposiPpayType(String bidCashDeposiPpayType) {
		this.bidCashDeposiPpayType = bidCashDeposiPpayType;
	}

	/**
	 * Returns the stored Date object itself, so changing it in place also changes this bond.
	 */
	public Date getRenderTime() {
		return renderTime;
	}

	public void setRenderTime(Date renderTime) {
		this.renderTime = renderTime;
	}
}
