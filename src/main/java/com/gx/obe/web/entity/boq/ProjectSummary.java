/*
 * Holds one row of a unit project's cost summary as a serializable bean, with rows nesting through
 * childList into a tree of the same type. The formula is kept as text and rate and total as stored
 * numbers; nothing here evaluates the formula or checks that total agrees with it.
 */
package com.gx.obe.web.entity.boq;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 工程量清单：单位工程费用汇总。
 */
public class ProjectSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String projectId;
	private String summaryCode;
	private String summaryName;
	private String formula;
	private BigDecimal rate;
	private BigDecimal total;
	/**
	 * The reference is stored and returned as is, without copying, and null stands for a row with
	 * no children.
	 */
	private List<ProjectSummary> childList;

	public ProjectSummary() {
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

	public String getSummaryCode() {
		return summaryCode;
	}

	public void setSummaryCode(String summaryCode) {
		this.summaryCode = summaryCode;
	}

	public String getSummaryName() {
		return summaryName;
	}

	public void setSummaryName(String summaryName) {
		this.summaryName = summaryName;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public List<ProjectSummary> getChildList() {
		return childList;
	}

	public void setChildList(List<ProjectSummary> childList) {
		this.childList = childList;
	}
}
