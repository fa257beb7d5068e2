/*
 * Models one node of the tax check tree as a plain holder: the cost base (pre-tax cost, equipment
 * fee, self-supply fee), output and input tax, value-added tax, surcharge rate and amount, and
 * declared against recalculated taxes. Unlike the fee-rate result, reasonable is a stored flag
 * that the caller sets, and nothing here compares taxes with calculateTaxes. Children are attached
 * through addChild, and parent is transient, so a deserialized tree keeps its child lists but
 * loses its upward links.
 */
package com.gx.obe.business.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 清标：税金检查结果（树形）。calculateTaxes、calculateSurchargeTax 为按费率重新计算的税金与附加税费。
 */
public class TaxFeesCheckResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private BigDecimal preTaxCost;
	private BigDecimal equipmentFee;
	private BigDecimal selfSupplyFee;
	private BigDecimal outputTaxRate;
	private BigDecimal outputTax;
	private BigDecimal inputTax;
	private BigDecimal valueAddedTax;
	private BigDecimal surchargeTaxRate;
	private BigDecimal surchargeTax;
	private BigDecimal calculateSurchargeTax;
	/**
	 * Declared total taxes, kept beside calculateTaxes so both can be shown; no code in this class
	 * relates the two.
	 */
	private BigDecimal taxes;
	private BigDecimal calculateTaxes;
	private String opinion;
	/**
	 * Defaults to false, so a node the caller never judges reads as not reasonable.
	 */
	private boolean reasonable;
	/**
	 * Not serialized, so after deserialization this is null and can only be rebuilt by walking
	 * childList downward.
	 */
	private transient TaxFeesCheckResult parent;
	private List<TaxFeesCheckResult> childList;

	public TaxFeesCheckResult() {
	}

	/**
	 * 添加下级结果
	 */
	public void addChild(TaxFeesCheckResult child) {
		// The list is created on the first add, so a leaf keeps childList null and a tree walk
		// must check for null; addChild leaves the child's parent unset.
		if (childList == null) {
			childList = new ArrayList<TaxFeesCheckResult>();
		}
		childList.add(child);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getPreTaxCost() {
		return preTaxCost;
	}

	public void setPreTaxCost(BigDecimal preTaxCost) {
		this.preTaxCost = preTaxCost;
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

	public BigDecimal getOutputTaxRate() {
		return outputTaxRate;
	}

	public void setOutputTaxRate(BigDecimal outputTaxRate) {
		this.outputTaxRate = outputTaxRate;
	}

	public BigDecimal getOutputTax() {
		return outputTax;
	}

	public void setOutputTax(BigDecimal outputTax) {
		this.outputTax = outputTax;
	}

	public BigDecimal getInputTax() {
		return inputTax;
	}

	public void setInputTax(BigDecimal inputTax) {
		this.inputTax = inputTax;
	}

	public BigDecimal getValueAddedTax() {
		return valueAddedTax;
	}

	public void setValueAddedTax(BigDecimal valueAddedTax) {
		this.valueAddedTax = valueAddedTax;
	}

	public BigDecimal getSurchargeTaxRate() {
		return surchargeTaxRate;
	}

	public void setSurchargeTaxRate(BigDecimal surchargeTaxRate) {
		this.surchargeTaxRate = surchargeTaxRate;
	}

	public BigDecimal getSurchargeTax() {
		return surchargeTax;
	}

	public void setSurchargeTax(BigDecimal surchargeTax) {
		this.surchargeTax = surchargeTax;
	}

	public BigDecimal getCalculateSurchargeTax() {
		return calculateSurchargeTax;
	}

	public void setCalculateSurchargeTax(BigDecimal calculateSurchargeTax) {
		this.calculateSurchargeTax = calculateSurchargeTax;
	}

	public BigDecimal getTaxes() {
		return taxes;
	}

	public void setTaxes(BigDecimal taxes) {
		this.taxes = taxes;
	}

	public BigDecimal getCalculateTaxes() {
		return calculateTaxes;
	}

	public void setCalculateTaxes(BigDecimal calculateTaxes) {
		this.calculateTaxes = calculateTaxes;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public boolean isReasonable() {
		return reasonable;
	}

	public void setReasonable(boolean reasonable) {
		this.reasonable = reasonable;
	}

	public TaxFeesCheckResult getParent() {
		return parent;
	}

	public void setParent(TaxFeesCheckResult parent) {
		this.parent = parent;
	}

	public List<TaxFeesCheckResult> getChildList() {
		return childList;
	}

	public void setChildList(List<TaxFeesCheckResult> childList) {
		this.childList = childList;
	}
}
