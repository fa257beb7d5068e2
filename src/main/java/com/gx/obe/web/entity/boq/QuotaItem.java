/*
 * Holds one quota sub-item with its quantity, price, total and a breakdown into cost components,
 * as a serializable bean. A row points to its parent item only through billId, so grouping rows
 * under an item means matching that id; there is no object reference or child list. All amounts
 * are stored as given.
 */
package com.gx.obe.web.entity.boq;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 工程量清单：清单项下的定额子目。
 */
public class QuotaItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * The only link to the parent item: rows with the same billId belong together, and a null
	 * billId leaves the row unattached.
	 */
	private String billId;
	private String quotaCode;
	private String quotaName;
	private String unit;
	private BigDecimal quantity;
	private BigDecimal price;
	private BigDecimal total;
	/**
	 * labor through appraisal are separate stored amounts; nothing here checks that they add up to
	 * total or that total equals quantity times price.
	 */
	private BigDecimal labor;
	private BigDecimal materialFee;
	private BigDecimal machineFee;
	private BigDecimal managerFee;
	private BigDecimal profitFee;
	private BigDecimal appraisal;

	public QuotaItem() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public String getQuotaCode() {
		return quotaCode;
	}

	public void setQuotaCode(String quotaCode) {
		this.quotaCode = quotaCode;
	}

	public String getQuotaName() {
		return quotaName;
	}

	public void setQuotaName(String quotaName) {
		this.quotaName = quotaName;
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

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public BigDecimal getLabor() {
		return labor;
	}

	public void setLabor(BigDecimal labor) {
		this.labor = labor;
	}

	public BigDecimal getMaterialFee() {
		return materialFee;
	}

	public void setMaterialFee(BigDecimal materialFee) {
		this.materialFee = materialFee;
	}

	public BigDecimal getMachineFee() {
		return machineFee;
	}

	public void setMachineFee(BigDecimal machineFee) {
		this.machineFee = machineFee;
	}

	public BigDecimal getManagerFee() {
		return managerFee;
	}

	public void setManagerFee(BigDecimal managerFee) {
		this.managerFee = managerFee;
	}

	public BigDecimal getProfitFee() {
		return profitFee;
	}

	public void setProfitFee(BigDecimal profitFee) {
		this.profitFee = profitFee;
	}

	public BigDecimal getAppraisal() {
		return appraisal;
	}

	public void setAppraisal(BigDecimal appraisal) {
		this.appraisal = appraisal;
	}
}
