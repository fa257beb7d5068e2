/*
 * Plain serializable record of one bill-of-quantities line item, whose child list of the same type
 * forms a tree of nested items. Accessors read and write the fields directly, and no total or
 * roll-up is computed.
 */
package com.gx.obe.web.entity.boq;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 工程量清单：分部分项清单项，childBillList 为其下的定额子目。
 */
public class BillTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * tenderId and supplierId are carried beside projectId, so a line states its tender and
	 * supplier itself and not only through its project.
	 */
	private String tenderId;
	private String supplierId;
	private String projectId;
	private String billCode;
	private String billName;
	private String projectAttr;
	private String unit;
	private BigDecimal quantity;
	private BigDecimal price;
	/**
	 * Nothing keeps total equal to quantity × price; e.g. quantity 2 and price 3.50 do not force
	 * total to 7.00.
	 */
	private BigDecimal total;
	/**
	 * Holds nested BillTable rows of the same type; it stays null until set because it has no
	 * initializer, so callers must check it before iterating.
	 */
	private List<BillTable> childBillList;

	public BillTable() {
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

	public String getBillCode() {
		return billCode;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public String getBillName() {
		return billName;
	}

	public void setBillName(String billName) {
		this.billName = billName;
	}

	public String getProjectAttr() {
		return projectAttr;
	}

	public void setProjectAttr(String projectAttr) {
		this.projectAttr = projectAttr;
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

	public List<BillTable> getChildBillList() {
		return childBillList;
	}

	public void setChildBillList(List<BillTable> childBillList) {
		this.childBillList = childBillList;
	}
}
