/*
 * One graded step for scoring by deviation amount. It records where the step starts, the size of
 * each unit, the points per unit, whether those points are taken away or added, which side of the
 * base price it covers, and a fixed score. It is a plain bean with no checks, so a zero or null
 * unit is stored as given.
 */
package com.gx.obe.formula;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 价格评分参数：按偏差金额分段计分的一档。
 * 偏差从 deviateRateStart 起，每 deviatePercentUnit 扣（reduceScore）或加 deviatePercentValue 分；highDeviate 为高于基准价的一档，
 * defaultScore 为本档的固定得分。
 */
public class DeviatePriceItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private BigDecimal deviateRateStart;
	private BigDecimal deviatePercentUnit;
	private BigDecimal deviatePercentValue;
	private boolean reduceScore;
	private boolean highDeviate;
	/**
	 * This field is null until set. Both booleans above default to false, so a new item adds
	 * points and is not marked as the higher side.
	 */
	private BigDecimal defaultScore;

	public DeviatePriceItem() {
	}

	public BigDecimal getDeviateRateStart() {
		return deviateRateStart;
	}

	public void setDeviateRateStart(BigDecimal deviateRateStart) {
		this.deviateRateStart = deviateRateStart;
	}

	public BigDecimal getDeviatePercentUnit() {
		return deviatePercentUnit;
	}

	public void setDeviatePercentUnit(BigDecimal deviatePercentUnit) {
		this.deviatePercentUnit = deviatePercentUnit;
	}

	public BigDecimal getDeviatePercentValue() {
		return deviatePercentValue;
	}

	public void setDeviatePercentValue(BigDecimal deviatePercentValue) {
		this.deviatePercentValue = deviatePercentValue;
	}

	public boolean isReduceScore() {
		return reduceScore;
	}

	public void setReduceScore(boolean reduceScore) {
		this.reduceScore = reduceScore;
	}

	public boolean isHighDeviate() {
		return highDeviate;
	}

	public void setHighDeviate(boolean highDeviate) {
		this.highDeviate = highDeviate;
	}

	public BigDecimal getDefaultScore() {
		return defaultScore;
	}

	public void setDefaultScore(BigDecimal defaultScore) {
		this.defaultScore = defaultScore;
	}
}
