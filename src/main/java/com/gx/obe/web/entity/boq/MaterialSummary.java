/*
 * Plain serializable record of one labor, material or machinery summary line, grouped through its
 * own child list. Accessors read and write the fields directly. Prices, rate and total are stored
 * as given and are never computed from one another.
 */
package com.gx.obe.web.entity.boq;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 工程量清单：人材机汇总。kind：01 人工，02 材料，03 机械，04 主要材料，05 设备，00 其他。
 */
public class MaterialSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String supplierId;
	private String projectId;
	/**
	 * A two-character code compared as text; values outside the listed set are stored without any
	 * check.
	 */
	private String kind;
	private String materialCode;
	private String materialName;
	private String unit;
	private BigDecimal quantity;
	/**
	 * orgPrice and price are independent fields, so setting one never changes the other.
	 */
	private BigDecimal orgPrice;
	private BigDecimal price;
	/**
	 * No method applies rate to price or total, so its scale (fraction or percentage) is decided
	 * by whatever code fills it.
	 */
	private BigDecimal rate;
	/**
	 * Not checked against quantity × price; e.g. quantity 4 and price 2.5 leave total at whatever
	 * value was set.
	 */
	private BigDecimal total;
	private String remark;
	/**
	 * Null until set; children share this type, so callers walk it recursively and must stop at
	 * null lists.
	 */
	private List<MaterialSummary> childMaterialList;

	public MaterialSummary() {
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

	public String getMaterialCode() {
		return materialCode;
	}

	public void setMaterialCode(String materialCode) {
		this.materialCode = materialCode;
	}

	public String getMaterialName() {
		return materialName;
	}

	public void setMaterialName(String materialName) {
		this.materialName = materialName;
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

	public BigDecimal getOrgPrice() {
		return orgPrice;
	}

	public void setOrgPrice(BigDecimal orgPrice) {
		this.orgPrice = orgPrice;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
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

	public List<MaterialSummary> getChildMaterialList() {
		return childMaterialList;
	}

	public void setChildMaterialList(List<MaterialSummary> childMaterialList) {
		this.childMaterialList = childMaterialList;
	}
}
