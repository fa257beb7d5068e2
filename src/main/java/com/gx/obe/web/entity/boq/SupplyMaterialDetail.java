/*
 * Holds one line of materials supplied by the employer as a flat serializable bean tied to a
 * project by projectId. It carries identifying text, a specification, quantity, price and total,
 * and delivery details, all stored as given with no calculation or validation.
 */
package com.gx.obe.web.entity.boq;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 工程量清单：发包人提供材料明细。
 */
public class SupplyMaterialDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String projectId;
	/**
	 * A String, so values such as "001" keep their leading zeros and are not limited to digits.
	 */
	private String number;
	private String name;
	private String specification;
	private String unit;
	private BigDecimal quantity;
	private BigDecimal price;
	/**
	 * Stored apart from quantity and price; setting either of those leaves total unchanged.
	 */
	private BigDecimal total;
	private String qualityGrade;
	/**
	 * Supply time is free text rather than a date type, so no format is enforced or parsed here
	 * and the value round-trips exactly as set.
	 */
	private String supplyTimeString;
	private String serviceAddress;
	private String remark;

	public SupplyMaterialDetail() {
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

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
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

	public String getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(String qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public String getSupplyTimeString() {
		return supplyTimeString;
	}

	public void setSupplyTimeString(String supplyTimeString) {
		this.supplyTimeString = supplyTimeString;
	}

	public String getServiceAddress() {
		return serviceAddress;
	}

	public void setServiceAddress(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
