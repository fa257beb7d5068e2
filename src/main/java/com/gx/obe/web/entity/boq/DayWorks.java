/*
 * Plain serializable record of one day-work line in a bill of quantities, nested through its own
 * child list; every member is a direct field accessor with no computation.
 */
package com.gx.obe.web.entity.boq;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 工程量清单：计日工。
 */
public class DayWorks implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Links to a project only through projectId; there are no tender or supplier fields.
	 */
	private String projectId;
	private String ordCode;
	private String worksName;
	private String unit;
	private BigDecimal quantity;
	private BigDecimal price;
	/**
	 * Not derived from quantity × price; the stored value is returned exactly as it was set.
	 */
	private BigDecimal total;
	private String remark;
	/**
	 * Null until set; child rows use the same type, so a group row can hold its items and those
	 * items can hold further rows.
	 */
	private List<DayWorks> childDayWorksList;

	public DayWorks() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getOrdCode() {
		return ordCode;
	}

	public void setOrdCode(String ordCode) {
		this.ordCode = ordCode;
	}

	public String getWorksName() {
		return worksName;
	}

	public void setWorksName(String worksName) {
		this.worksName = worksName;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<DayWorks> getChildDayWorksList() {
		return childDayWorksList;
	}

	public void setChildDayWorksList(List<DayWorks> childDayWorksList) {
		this.childDayWorksList = childDayWorksList;
	}
}
