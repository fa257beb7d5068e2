/*
 * Plain serializable record of one other-items line in a bill of quantities, nested through its
 * own child list; accessors read and write the fields directly and no totals are computed.
 */
package com.gx.obe.web.entity.boq;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 工程量清单：其他项目。
 */
public class ExtraTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	/**
	 * supplierId sits beside projectId, so a row states its bidder directly instead of only
	 * through its project.
	 */
	private String supplierId;
	private String projectId;
	private String extraCode;
	private String extraName;
	private String unit;
	/**
	 * With no quantity or price field, total is the only amount, and it is stored as given.
	 */
	private BigDecimal total;
	private String remark;
	/**
	 * Null until set; children are ExtraTable rows, and a parent's total is not summed from them
	 * here.
	 */
	private List<ExtraTable> childExtraTableList;

	public ExtraTable() {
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

	public String getExtraCode() {
		return extraCode;
	}

	public void setExtraCode(String extraCode) {
		this.extraCode = extraCode;
	}

	public String getExtraName() {
		return extraName;
	}

	public void setExtraName(String extraName) {
		this.extraName = extraName;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<ExtraTable> getChildExtraTableList() {
		return childExtraTableList;
	}

	public void setChildExtraTableList(List<ExtraTable> childExtraTableList) {
		this.childExtraTableList = childExtraTableList;
	}
}
