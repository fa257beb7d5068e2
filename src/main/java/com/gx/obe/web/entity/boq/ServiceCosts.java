/*
 * Holds one general-contractor service fee row as a serializable bean, with nested rows of the
 * same type in childServiceCostsList forming a tree. The profit, rate and total amounts are stored
 * values; nothing here derives total from the others or sums child rows into a parent.
 */
package com.gx.obe.web.entity.boq;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 工程量清单：总承包服务费。
 */
public class ServiceCosts implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String projectId;
	/**
	 * Kept as a String, so under string comparison "10" sorts before "9".
	 */
	private String ordCode;
	private String serviceName;
	private String content;
	private BigDecimal profit;
	private BigDecimal rate;
	private BigDecimal total;
	private String remark;
	private List<ServiceCosts> childServiceCostsList;

	public ServiceCosts() {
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

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public BigDecimal getProfit() {
		return profit;
	}

	public void setProfit(BigDecimal profit) {
		this.profit = profit;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<ServiceCosts> getChildServiceCostsList() {
		return childServiceCostsList;
	}

	/**
	 * Keeps the caller's list reference without copying; null means no child rows.
	 */
	public void setChildServiceCostsList(List<ServiceCosts> childServiceCostsList) {
		this.childServiceCostsList = childServiceCostsList;
	}
}
