/*
 * Holds the settings that turn a bid's price into a price score. A type code picks the scoring
 * method, and three codes define the deviation formula. BigDecimal fields give ranges and scores,
 * and four lists hold graded steps above and below the base price, kept apart by rate and by
 * amount. The class only stores values; each accessor reads or replaces one field.
 */
package com.gx.obe.formula;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 价格评分参数：价格得分的计算方法。
 * calculationType：02 线性分段偏差，03 按偏差率分段，04 按偏差金额分段，05 绝对偏差，其他为通用公式（被减数、减数、除数）；
 * absoluteDeviate 01 为绝对值方式；xjbScoreType 02 为报价越高得分越高。
 */
public class CalculationParam implements Serializable {

	/**
	 * With the version fixed at 1, bytes stored before a field was added still read back, and that
	 * field comes back null.
	 */
	private static final long serialVersionUID = 1L;

	private String calculationType;
	/** 偏差率 =（被减数 - 减数）÷ 除数 × 100；默认（评标价 - 基准价）÷ 基准价，未设置公式参数时按此计算 */
	private String minuend = "01";
	private String subtrahend = "02";
	/**
	 * Example with the default codes: an evaluated price of 105 against a base price of 100 gives
	 * (105 - 100) ÷ 100 × 100 = 5. These defaults exist only on objects made with new. A
	 * deserialized object whose stored form lacks one of these fields gets null instead, because
	 * field initializers do not run on deserialization.
	 */
	private String divisor = "02";
	private String xjbScoreType;
	private String absoluteDeviate;
	private BigDecimal defaultMinScore;
	/**
	 * BigDecimal settings stay null until they are set, so code that reads them has to check for
	 * null before doing arithmetic.
	 */
	private BigDecimal deviateRatePoint;
	private BigDecimal deviateRangeMin;
	private BigDecimal deviateRangeMax;
	private BigDecimal inDeviateRangeScore;
	private BigDecimal otherDeviateRangeBaseScore;
	private BigDecimal priceDeviateRangeMin;
	private BigDecimal priceDeviateRangeMax;
	/**
	 * The four lists start empty on new objects. Higher and lower steps live in separate lists,
	 * and nothing here keeps an item's own highDeviate flag in step with the list that holds it.
	 */
	private List<DeviateRateItem> higherDeviateRateList = new ArrayList<DeviateRateItem>();
	private List<DeviateRateItem> lowerDeviateRateList = new ArrayList<DeviateRateItem>();
	private List<DeviatePriceItem> higherDeviatePriceList = new ArrayList<DeviatePriceItem>();
	private List<DeviatePriceItem> lowerDeviatePriceList = new ArrayList<DeviatePriceItem>();

	public CalculationParam() {
	}

	public String getCalculationType() {
		return calculationType;
	}

	public void setCalculationType(String calculationType) {
		this.calculationType = calculationType;
	}

	public String getMinuend() {
		return minuend;
	}

	public void setMinuend(String minuend) {
		this.minuend = minuend;
	}

	public String getSubtrahend() {
		return subtrahend;
	}

	public void setSubtrahend(String subtrahend) {
		this.subtrahend = subtrahend;
	}

	public String getDivisor() {
		return divisor;
	}

	public void setDivisor(String divisor) {
		this.divisor = divisor;
	}

	public String getXjbScoreType() {
		return xjbScoreType;
	}

	public void setXjbScoreType(String xjbScoreType) {
		this.xjbScoreType = xjbScoreType;
	}

	public String getAbsoluteDeviate() {
		return absoluteDeviate;
	}

	public void setAbsoluteDeviate(String absoluteDeviate) {
		this.absoluteDeviate = absoluteDeviate;
	}

	public BigDecimal getDefaultMinScore() {
		return defaultMinScore;
	}

	public void setDefaultMinScore(BigDecimal defaultMinScore) {
		this.defaultMinScore = defaultMinScore;
	}

	public BigDecimal getDeviateRatePoint() {
		return deviateRatePoint;
	}

	public void setDeviateRatePoint(BigDecimal deviateRatePoint) {
		this.deviateRatePoint = deviateRatePoint;
	}

	public BigDecimal getDeviateRangeMin() {
		return deviateRangeMin;
	}

	public void setDeviateRangeMin(BigDecimal deviateRangeMin) {
		this.deviateRangeMin = deviateRangeMin;
	}

	public BigDecimal getDeviateRangeMax() {
		return deviateRangeMax;
	}

	public void setDeviateRangeMax(BigDecimal deviateRangeMax) {
		this.deviateRangeMax = deviateRangeMax;
	}

	public BigDecimal getInDeviateRangeScore() {
		return inDeviateRangeScore;
	}

	public void setInDeviateRangeScore(BigDecimal inDeviateRangeScore) {
		this.inDeviateRangeScore = inDeviateRangeScore;
	}

	public BigDecimal getOtherDeviateRangeBaseScore() {
		return otherDeviateRangeBaseScore;
	}

	public void setOtherDeviateRangeBaseScore(BigDecimal otherDeviateRangeBaseScore) {
		this.otherDeviateRangeBaseScore = otherDeviateRangeBaseScore;
	}

	public BigDecimal getPriceDeviateRangeMin() {
		return priceDeviateRangeMin;
	}

	public void setPriceDeviateRangeMin(BigDecimal priceDeviateRangeMin) {
		this.priceDeviateRangeMin = priceDeviateRangeMin;
	}

	public BigDecimal getPriceDeviateRangeMax() {
		return priceDeviateRangeMax;
	}

	public void setPriceDeviateRangeMax(BigDecimal priceDeviateRangeMax) {
		this.priceDeviateRangeMax = priceDeviateRangeMax;
	}

	public List<DeviateRateItem> getHigherDeviateRateList() {
		return higherDeviateRateList;
	}

	public void setHigherDeviateRateList(List<DeviateRateItem> higherDeviateRateList) {
		this.higherDeviateRateList = higherDeviateRateList;
	}

	public List<DeviateRateItem> getLowerDeviateRateList() {
		return lowerDeviateRateList;
	}

	public void setLowerDeviateRateList(List<DeviateRateItem> lowerDeviateRateList) {
		this.lowerDeviateRateList = lowerDeviateRateList;
	}

	public List<DeviatePriceItem> getHigherDeviatePriceList() {
		return higherDeviatePriceList;
	}

	/**
	 * Like the other list setters, this one stores the given list itself rather than a copy, and
	 * accepts null.
	 */
	public void setHigherDeviatePriceList(List<DeviatePriceItem> higherDeviatePriceList) {
		this.higherDeviatePriceList = higherDeviatePriceList;
	}

	public List<DeviatePriceItem> getLowerDeviatePriceList() {
		return lowerDeviatePriceList;
	}

	public void setLowerDeviatePriceList(List<DeviatePriceItem> lowerDeviatePriceList) {
		this.lowerDeviatePriceList = lowerDeviatePriceList;
	}
}
