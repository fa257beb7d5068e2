/*
 * Holds one provisional-sum row of a bill of quantities as a flat serializable bean tied to a
 * project by projectId. Unlike the measure and summary rows it has no children and no quantity or
 * price, only a stored total.
 */
package com.gx.obe.web.entity.boq;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 工程量清单：暂列金额。
 */
public class ProvisionalSums implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String projectId;
	private String provisionalCode;
	private String provisionalName;
	private String unit;
	/**
	 * Kept exactly as supplied and may be null; no other field of this row feeds or limits it.
	 */
	private BigDecimal total;
	private String remark;

	public ProvisionalSums() {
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

	public String getProvisionalCode() {
		return provisionalCode;
	}

	public void setProvisionalCode(String provisionalCode) {
		this.provisionalCode = provisionalCode;
	}

	public String getProvisionalName() {
		return provisionalName;
	}

	public void setProvisionalName(String provisionalName) {
		this.provisionalName = provisionalName;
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
}
