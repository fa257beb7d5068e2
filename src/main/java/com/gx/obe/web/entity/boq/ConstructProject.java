/*
 * Node of a bill-of-quantities project tree that holds the fee and tax amounts for one project
 * level. Children sit in childProjectList, and parentProject is a back-reference that a loader
 * sets to match parentId. The accessors expose the fields directly. No amount is summed from
 * children or derived from rates here, and nothing ties parentProject to parentId.
 */
package com.gx.obe.web.entity.boq;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 工程量清单的工程树：建设项目 → 单项工程 → 单位工程（childProjectList）。
 * supplierId 为空时为招标控制价的清单。parentProject 为加载树时设置的上级节点（由 parentId 确定，不单独保存）。
 */
public class ConstructProject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String supplierId;
	/**
	 * The stored link to the parent; this class never checks it against parentProject.
	 */
	private String parentId;
	private String projectCode;
	private String projectName;
	/**
	 * Stored as given; it is not recomputed from childProjectList or from the fee fields below.
	 */
	private BigDecimal total;
	private BigDecimal floorage;
	private BigDecimal appraisal;
	private BigDecimal equipmentFee;
	private BigDecimal selfSupplyFee;
	private BigDecimal safeFee;
	private BigDecimal lawFee;
	private BigDecimal preTaxCost;
	private BigDecimal inputTax;
	private BigDecimal outputTax;
	private BigDecimal valueAddedTax;
	private BigDecimal surchargeTax;
	/**
	 * The rate is kept apart from surchargeTax, and nothing here multiplies one into the other, so
	 * the two can disagree.
	 */
	private BigDecimal surchargeTaxRate;
	private BigDecimal taxes;
	/**
	 * Null until set because it has no initializer; a leaf project may keep it null.
	 */
	private List<ConstructProject> childProjectList;
	/**
	 * transient keeps the parent out of Java serialization, which avoids writing the parent-child
	 * cycle; after deserialization the field is null and must be re-linked from parentId.
	 */
	private transient ConstructProject parentProject;

	public ConstructProject() {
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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public BigDecimal getFloorage() {
		return floorage;
	}

	public void setFloorage(BigDecimal floorage) {
		this.floorage = floorage;
	}

	public BigDecimal getAppraisal() {
		return appraisal;
	}

	public void setAppraisal(BigDecimal appraisal) {
		this.appraisal = appraisal;
	}

	public BigDecimal getEquipmentFee() {
		return equipmentFee;
	}

	public void setEquipmentFee(BigDecimal equipmentFee) {
		this.equipmentFee = equipmentFee;
	}

	public BigDecimal getSelfSupplyFee() {
		return selfSupplyFee;
	}

	public void setSelfSupplyFee(BigDecimal selfSupplyFee) {
		this.selfSupplyFee = selfSupplyFee;
	}

	public BigDecimal getSafeFee() {
		return safeFee;
	}

	public void setSafeFee(BigDecimal safeFee) {
		this.safeFee = safeFee;
	}

	public BigDecimal getLawFee() {
		return lawFee;
	}

	public void setLawFee(BigDecimal lawFee) {
		this.lawFee = lawFee;
	}

	public BigDecimal getPreTaxCost() {
		return preTaxCost;
	}

	public void setPreTaxCost(BigDecimal preTaxCost) {
		this.preTaxCost = preTaxCost;
	}

	public BigDecimal getInputTax() {
		return inputTax;
	}

	public void setInputTax(BigDecimal inputTax) {
		this.inputTax = inputTax;
	}

	public BigDecimal getOutputTax() {
		return outputTax;
	}

	public void setOutputTax(BigDecimal outputTax) {
		this.outputTax = outputTax;
	}

	public BigDecimal getValueAddedTax() {
		return valueAddedTax;
	}

	public void setValueAddedTax(BigDecimal valueAddedTax) {
		this.valueAddedTax = valueAddedTax;
	}

	public BigDecimal getSurchargeTax() {
		return surchargeTax;
	}

	public void setSurchargeTax(BigDecimal surchargeTax) {
		this.surchargeTax = surchargeTax;
	}

	public BigDecimal getSurchargeTaxRate() {
		return surchargeTaxRate;
	}

	public void setSurchargeTaxRate(BigDecimal surchargeTaxRate) {
		this.surchargeTaxRate = surchargeTaxRate;
	}

	public BigDecimal getTaxes() {
		return taxes;
	}

	public void setTaxes(BigDecimal taxes) {
		this.taxes = taxes;
	}

	public List<ConstructProject> getChildProjectList() {
		return childProjectList;
	}

	public void setChildProjectList(List<ConstructProject> childProjectList) {
		this.childProjectList = childProjectList;
	}

	/**
	 * Returns null for any node the loader did not link, including a node that was just
	 * deserialized.
	 */
	public ConstructProject getParentProject() {
		return parentProject;
	}

	/**
	 * Sets only this side of the link; the parent's childProjectList is not updated.
	 */
	public void setParentProject(ConstructProject parentProject) {
		this.parentProject = parentProject;
	}
}
