/*
 * Plain serializable record of one provisional professional-works price line in a bill of
 * quantities; every member is a direct field accessor with no logic.
 */
package com.gx.obe.web.entity.boq;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 工程量清单：专业工程暂估价。
 */
public class AppraisalPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Tied to its project only through projectId; unlike several other bill records, it has no
	 * tenderId or supplierId field.
	 */
	private String projectId;
	private String ordCode;
	private String appraisalName;
	private String unit;
	/**
	 * There is no quantity or unit price here, so total is stored as given rather than derived.
	 */
	private BigDecimal total;
	private String remark;

	public AppraisalPrice() {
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

	public String getAppraisalName() {
		return appraisalName;
	}

	public void setAppraisalName(String appraisalName) {
		this.appraisalName = appraisalName;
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
