/*
 * Holds one measure row of a bill of quantities as a plain serializable bean with no behaviour
 * beyond field access. A row can carry a list of further MeasureTable rows, so a measure and its
 * sub-items form a tree of one type; nothing here walks or checks that tree. The ids tie the row
 * to a tender, a supplier and a project, and every amount is stored as given rather than derived.
 */
package com.gx.obe.web.entity.boq;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 工程量清单：措施项目。kind：00 单价措施，01 总价措施。childMeasureList 为其下的定额子目。
 */
public class MeasureTable implements Serializable {

	/**
	 * Kept at 1L, so Java serialization keeps reading older streams only while field changes stay
	 * compatible; an incompatible change needs a new value.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String supplierId;
	private String projectId;
	private String kind;
	private String measureCode;
	private String measureName;
	private String projectAttr;
	private String unit;
	/**
	 * quantity, price and total are independent fields; no setter recomputes total, so code that
	 * changes quantity or price must update total itself.
	 */
	private BigDecimal quantity;
	private BigDecimal price;
	private BigDecimal total;
	private List<MeasureTable> childMeasureList;

	public MeasureTable() {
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

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getMeasureCode() {
		return measureCode;
	}

	public void setMeasureCode(String measureCode) {
		this.measureCode = measureCode;
	}

	public String getMeasureName() {
		return measureName;
	}

	public void setMeasureName(String measureName) {
		this.measureName = measureName;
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

	public List<MeasureTable> getChildMeasureList() {
		return childMeasureList;
	}

	/**
	 * Stores the caller's list reference without copying, so later changes to that list show up in
	 * this row; null means no children were attached.
	 */
	public void setChildMeasureList(List<MeasureTable> childMeasureList) {
		this.childMeasureList = childMeasureList;
	}
}
