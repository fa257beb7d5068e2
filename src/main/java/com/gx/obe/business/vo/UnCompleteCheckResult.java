/*
 * Models one node of the non-competitive fee check tree, holding the declared price, a base rate
 * and the applied rate, the recalculated amount with its remark, an opinion and a reasonable flag.
 * The flag is stored rather than derived, so the caller decides it. Children are attached through
 * addChild, and parent is transient.
 */
package com.gx.obe.business.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 清标：不可竞争费检查结果（树形）。
 */
public class UnCompleteCheckResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private BigDecimal price;
	private BigDecimal baseRate;
	private BigDecimal rate;
	private BigDecimal calculate;
	private String calculateRemark;
	private String opinion;
	/**
	 * Defaults to false until setReasonable is called.
	 */
	private boolean reasonable;
	private transient UnCompleteCheckResult parent;
	private List<UnCompleteCheckResult> childList;

	public UnCompleteCheckResult() {
	}

	/**
	 * 添加下级结果
	 */
	public void addChild(UnCompleteCheckResult child) {
		// The list is created lazily, so a leaf returns null from getChildList; addChild does not
		// set the child's parent.
		if (childList == null) {
			childList = new ArrayList<UnCompleteCheckResult>();
		}
		childList.add(child);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getBaseRate() {
		return baseRate;
	}

	public void setBaseRate(BigDecimal baseRate) {
		this.baseRate = baseRate;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public BigDecimal getCalculate() {
		return calculate;
	}

	public void setCalculate(BigDecimal calculate) {
		this.calculate = calculate;
	}

	public String getCalculateRemark() {
		return calculateRemark;
	}

	public void setCalculateRemark(String calculateRemark) {
		this.calculateRemark = calculateRemark;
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

	public UnCompleteCheckResult getParent() {
		return parent;
	}

	public void setParent(UnCompleteCheckResult parent) {
		this.parent = parent;
	}

	public List<UnCompleteCheckResult> getChildList() {
		return childList;
	}

	public void setChildList(List<UnCompleteCheckResult> childList) {
		this.childList = childList;
	}
}
