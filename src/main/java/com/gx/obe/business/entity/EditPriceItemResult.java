/*
 * Serializable bean holding one supplier's corrected price and the reason for it, for one
 * price-correction item within one tender. It has no logic beyond a no-arg constructor and paired
 * getters and setters.
 */
package com.gx.obe.business.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 供应商在一个报价修正项上的修正结果。
 */
public class EditPriceItemResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String supplierId;
	/**
	 * Links the result to its price-correction item by id, while tenderId and supplierId scope it
	 * to one tender and one supplier.
	 */
	private String editPriceItemId;
	/**
	 * BigDecimal keeps the corrected amount as an exact decimal value.
	 */
	private BigDecimal editPrice;
	private String editReason;

	public EditPriceItemResult() {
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

	public String getEditPriceItemId() {
		return editPriceItemId;
	}

	public void setEditPriceItemId(String editPriceItemId) {
		this.editPriceItemId = editPriceItemId;
	}

	public BigDecimal getEditPrice() {
		return editPrice;
	}

	public void setEditPrice(BigDecimal editPrice) {
		this.editPrice = editPrice;
	}

	public String getEditReason() {
		return editReason;
	}

	public void setEditReason(String editReason) {
		this.editReason = editReason;
	}
}
