/*
 * Holds the settings that decide how the base price is derived during price scoring. String codes
 * pick the averaging method and the fixed-price method, BigDecimal fields hold float percentages,
 * and booleans switch optional rules on. The class carries no logic: each getter and setter reads
 * or replaces one field. Anything that applies these settings must therefore handle codes and
 * amounts that stay null until they are set.
 */
package com.gx.obe.formula;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 价格评分参数：基准价的计算方法。
 * basePriceType：02 有效报价平均值，03 加权平均值，04 按平均值区间浮动；evaluationPriceType：02 平均值，03 最高有效报价；
 * priceFixedA：01 最低有效报价，04 控制价；priceFixedB：02 平均值，04 控制价。
 */
public class BenchmarkPriceParam implements Serializable {

	/**
	 * Because the version is fixed at 1, stored objects can still be read after fields are added,
	 * and the added fields come back as null, 0 or false. Changing the type of an existing field
	 * makes reading the stored bytes fail.
	 */
	private static final long serialVersionUID = 1L;

	private String basePriceType;
	/**
	 * This field stays 0 until it is set. It is a primitive, so unlike the code strings it can
	 * never be null.
	 */
	private int supplierNum;
	private String evaluationPriceType;
	private String priceFixedA;
	private String priceFixedB;
	private BigDecimal fixedPrice;
	private boolean hasK;
	/**
	 * This value is kept as text rather than as a number, so any parsing into a numeric value
	 * happens where it is read. The same holds for rValue.
	 */
	private String kValue;
	private boolean hasR;
	private String rValue;
	private BigDecimal basePriceFloat;
	private BigDecimal belowFloat;
	private boolean downFloat;
	private BigDecimal outRangeFolat;
	private boolean outRangeFolatDownFloat;
	private boolean basePriceUnderMinPrice;
	private boolean basePriceUnderMinEvalPrice;
	private boolean useMinPriceCondition;
	/**
	 * The empty list is only created when the object is made with new. Deserializing a
	 * Serializable class skips field initializers, so a restored object holds the stored list, or
	 * null if the stored form has no such field. The list's elements must themselves be
	 * serializable for the object to be written.
	 */
	private List<AvgFloatRangeItem> avgFloatRangeItemList = new ArrayList<AvgFloatRangeItem>();

	public BenchmarkPriceParam() {
	}

	public String getBasePriceType() {
		return basePriceType;
	}

	public void setBasePriceType(String basePriceType) {
		this.basePriceType = basePriceType;
	}

	public int getSupplierNum() {
		return supplierNum;
	}

	public void setSupplierNum(int supplierNum) {
		this.supplierNum = supplierNum;
	}

	public String getEvaluationPriceType() {
		return evaluationPriceType;
	}

	public void setEvaluationPriceType(String evaluationPriceType) {
		this.evaluationPriceType = evaluationPriceType;
	}

	public String getPriceFixedA() {
		return priceFixedA;
	}

	public void setPriceFixedA(String priceFixedA) {
		this.priceFixedA = priceFixedA;
	}

	public String getPriceFixedB() {
		return priceFixedB;
	}

	public void setPriceFixedB(String priceFixedB) {
		this.priceFixedB = priceFixedB;
	}

	public BigDecimal getFixedPrice() {
		return fixedPrice;
	}

	public void setFixedPrice(BigDecimal fixedPrice) {
		this.fixedPrice = fixedPrice;
	}

	public boolean isHasK() {
		return hasK;
	}

	public void setHasK(boolean hasK) {
		this.hasK = hasK;
	}

	public String getKValue() {
		return kValue;
	}

	public void setKValue(String kValue) {
		this.kValue = kValue;
	}

	public boolean isHasR() {
		return hasR;
	}

	public void setHasR(boolean hasR) {
		this.hasR = hasR;
	}

	public String getRValue() {
		return rValue;
	}

	public void setRValue(String rValue) {
		this.rValue = rValue;
	}

	public BigDecimal getBasePriceFloat() {
		return basePriceFloat;
	}

	public void setBasePriceFloat(BigDecimal basePriceFloat) {
		this.basePriceFloat = basePriceFloat;
	}

	public BigDecimal getBelowFloat() {
		return belowFloat;
	}

	public void setBelowFloat(BigDecimal belowFloat) {
		this.belowFloat = belowFloat;
	}

	public boolean isDownFloat() {
		return downFloat;
	}

	public void setDownFloat(boolean downFloat) {
		this.downFloat = downFloat;
	}

	public BigDecimal getOutRangeFolat() {
		return outRangeFolat;
	}

	public void setOutRangeFolat(BigDecimal outRangeFolat) {
		this.outRangeFolat = outRangeFolat;
	}

	public boolean isOutRangeFolatDownFloat() {
		return outRangeFolatDownFloat;
	}

	public void setOutRangeFolatDownFloat(boolean outRangeFolatDownFloat) {
		this.outRangeFolatDownFloat = outRangeFolatDownFloat;
	}

	public boolean isBasePriceUnderMinPrice() {
		return basePriceUnderMinPrice;
	}

	public void setBasePriceUnderMinPrice(boolean basePriceUnderMinPrice) {
		this.basePriceUnderMinPrice = basePriceUnderMinPrice;
	}

	public boolean isBasePriceUnderMinEvalPrice() {
		return basePriceUnderMinEvalPrice;
	}

	public void setBasePriceUnderMinEvalPrice(boolean basePriceUnderMinEvalPrice) {
		this.basePriceUnderMinEvalPrice = basePriceUnderMinEvalPrice;
	}

	public boolean isUseMinPriceCondition() {
		return useMinPriceCondition;
	}

	public void setUseMinPriceCondition(boolean useMinPriceCondition) {
		this.useMinPriceCondition = useMinPriceCondition;
	}

	public List<AvgFloatRangeItem> getAvgFloatRangeItemList() {
		return avgFloatRangeItemList;
	}

	/**
	 * The setter stores the caller's list itself, so later changes to that list show through this
	 * object. A null argument replaces the default empty list.
	 */
	public void setAvgFloatRangeItemList(List<AvgFloatRangeItem> avgFloatRangeItemList) {
		this.avgFloatRangeItemList = avgFloatRangeItemList;
	}
}
