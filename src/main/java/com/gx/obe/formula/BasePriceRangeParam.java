/*
 * Serializable holder for base-price sample settings, with getters and setters only. It applies no
 * rules itself, so its codes and percentages take meaning from the code that reads them. Unset
 * fields keep Java defaults: strings and BigDecimals are null, ints 0 and booleans false. The two
 * condition lists start as empty ArrayLists.
 */
package com.gx.obe.formula;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 价格评分参数：参与计算基准价的样本报价的筛选规则。
 * specimenType：02 离散筛选，03 按最高限价筛选，05 按离散区间筛选；ceilingType 01～04 为最高限价的取法，
 * priceCeilingType 02 表示最高限价取全部报价的平均值。
 */
public class BasePriceRangeParam implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a string code. Values other than 02, 03 and 05 are not rejected here.
	 */
	private String specimenType;
	/**
	 * Plain ints with no range check, 0 when unset.
	 */
	private int supplierNum;
	private int effectiveSupplierNum;
	/**
	 * ceilingType and priceCeilingType are separate codes, and setting one leaves the other
	 * unchanged.
	 */
	private String ceilingType;
	/**
	 * Null when unset, so readers must handle a missing ceiling or percentage.
	 */
	private BigDecimal priceCeiling;
	private BigDecimal priceCeilingPercent;
	private String priceCeilingType;
	private BigDecimal priceScore;
	/**
	 * Stored as ints, unlike the BigDecimal percentages below, so they hold whole numbers only.
	 */
	private int heigerSecondPercent;
	private int lessThanSecondPercent;
	/**
	 * Each BigDecimal threshold here sits next to an include flag, the same pattern as
	 * AvgFloatRangeItem. The flag is false until set.
	 */
	private BigDecimal heightAvgDeviationPercent;
	private boolean includeHeightAvgDeviationPercent;
	private BigDecimal heightSecondFirstDeviationPercent;
	private boolean includeHeightSecondFirstDeviationPercent;
	private BigDecimal dispersionFilterMinRange;
	private boolean includeDispersionFilterMinRange;
	private boolean includeDispersionFilterMaxRange;
	/**
	 * Independent of filterCountConditionList: setting the flag neither fills nor clears the list.
	 */
	private boolean filterCountByCondition;
	private List<FilterCountConditionItem> filterCountConditionList = new ArrayList<FilterCountConditionItem>();
	private List<SpecimenFilterConditionItem> specimenFilterConditionItemList = new ArrayList<SpecimenFilterConditionItem>();

	public BasePriceRangeParam() {
	}

	public String getSpecimenType() {
		return specimenType;
	}

	public void setSpecimenType(String specimenType) {
		this.specimenType = specimenType;
	}

	public int getSupplierNum() {
		return supplierNum;
	}

	public void setSupplierNum(int supplierNum) {
		this.supplierNum = supplierNum;
	}

	public int getEffectiveSupplierNum() {
		return effectiveSupplierNum;
	}

	public void setEffectiveSupplierNum(int effectiveSupplierNum) {
		this.effectiveSupplierNum = effectiveSupplierNum;
	}

	public String getCeilingType() {
		return ceilingType;
	}

	public void setCeilingType(String ceilingType) {
		this.ceilingType = ceilingType;
	}

	public BigDecimal getPriceCeiling() {
		return priceCeiling;
	}

	public void setPriceCeiling(BigDecimal priceCeiling) {
		this.priceCeiling = priceCeiling;
	}

	public BigDecimal getPriceCeilingPercent() {
		return priceCeilingPercent;
	}

	public void setPriceCeilingPercent(BigDecimal priceCeilingPercent) {
		this.priceCeilingPercent = priceCeilingPercent;
	}

	public String getPriceCeilingType() {
		return priceCeilingType;
	}

	public void setPriceCeilingType(String priceCeilingType) {
		this.priceCeilingType = priceCeilingType;
	}

	public BigDecimal getPriceScore() {
		return priceScore;
	}

	public void setPriceScore(BigDecimal priceScore) {
		this.priceScore = priceScore;
	}

	public int getHeigerSecondPercent() {
		return heigerSecondPercent;
	}

	public void setHeigerSecondPercent(int heigerSecondPercent) {
		this.heigerSecondPercent = heigerSecondPercent;
	}

	public int getLessThanSecondPercent() {
		return lessThanSecondPercent;
	}

	public void setLessThanSecondPercent(int lessThanSecondPercent) {
		this.lessThanSecondPercent = lessThanSecondPercent;
	}

	public BigDecimal getHeightAvgDeviationPercent() {
		return heightAvgDeviationPercent;
	}

	public void setHeightAvgDeviationPercent(BigDecimal heightAvgDeviationPercent) {
		this.heightAvgDeviationPercent = heightAvgDeviationPercent;
	}

	public boolean isIncludeHeightAvgDeviationPercent() {
		return includeHeightAvgDeviationPercent;
	}

	public void setIncludeHeightAvgDeviationPercent(boolean includeHeightAvgDeviationPercent) {
		this.includeHeightAvgDeviationPercent = includeHeightAvgDeviationPercent;
	}

	public BigDecimal getHeightSecondFirstDeviationPercent() {
		return heightSecondFirstDeviationPercent;
	}

	public void setHeightSecondFirstDeviationPercent(BigDecimal heightSecondFirstDeviationPercent) {
		this.heightSecondFirstDeviationPercent = heightSecondFirstDeviationPercent;
	}

	public boolean isIncludeHeightSecondFirstDeviationPercent() {
		return includeHeightSecondFirstDeviationPercent;
	}

	public void setIncludeHeightSecondFirstDeviationPercent(boolean includeHeightSecondFirstDeviationPercent) {
		this.includeHeightSecondFirstDeviationPercent = includeHeightSecondFirstDeviationPercent;
	}

	public BigDecimal getDispersionFilterMinRange() {
		return dispersionFilterMinRange;
	}

	public void setDispersionFilterMinRange(BigDecimal dispersionFilterMinRange) {
		this.dispersionFilterMinRange = dispersionFilterMinRange;
	}

	public boolean isIncludeDispersionFilterMinRange() {
		return includeDispersionFilterMinRange;
	}

	public void setIncludeDispersionFilterMinRange(boolean includeDispersionFilterMinRange) {
		this.includeDispersionFilterMinRange = includeDispersionFilterMinRange;
	}

	public boolean isIncludeDispersionFilterMaxRange() {
		return includeDispersionFilterMaxRange;
	}

	public void setIncludeDispersionFilterMaxRange(boolean includeDispersionFilterMaxRange) {
		this.includeDispersionFilterMaxRange = includeDispersionFilterMaxRange;
	}

	public boolean isFilterCountByCondition() {
		return filterCountByCondition;
	}

	public void setFilterCountByCondition(boolean filterCountByCondition) {
		this.filterCountByCondition = filterCountByCondition;
	}

	/**
	 * Returns the live list, so adding to it changes this object.
	 */
	public List<FilterCountConditionItem> getFilterCountConditionList() {
		return filterCountConditionList;
	}

	/**
	 * Stores the reference as given. Passing null makes the getter return null instead of an empty
	 * list.
	 */
	public void setFilterCountConditionList(List<FilterCountConditionItem> filterCountConditionList) {
		this.filterCountConditionList = filterCountConditionList;
	}

	/**
	 * Returns the live list, so adding to it changes this object.
	 */
	public List<SpecimenFilterConditionItem> getSpecimenFilterConditionItemList() {
		return specimenFilterConditionItemList;
	}

	/**
	 * Stores the reference as given. Passing null makes the getter return null instead of an empty
	 * list.
	 */
	public void setSpecimenFilterConditionItemList(List<SpecimenFilterConditionItem> specimenFilterConditionItemList) {
		this.specimenFilterConditionItemList = specimenFilterConditionItemList;
	}
}
