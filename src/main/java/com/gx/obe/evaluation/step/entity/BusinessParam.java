/*
 * Carries the parameters fed to a price formula. These are the formula text plus two nested
 * groups: one for the evaluation base price (counts C, C1, C2 and weights Q1, Q2) and one for
 * scoring (percentages and deducted points above and below the base price). The whole object
 * round-trips through byte arrays via SerializeUtils: getSerialize writes it and setSerialize
 * rebuilds it. The nested groups are inner classes created together with the outer object, so they
 * are written and read as part of it.
 */
package com.gx.obe.evaluation.step.entity;

import com.gx.obe.util.utils.SerializeUtils;

import java.io.Serializable;
import java.math.BigDecimal;

//公式入参使用
public class BusinessParam implements Serializable {
	/**
	 * The serialVersionUID values here and in both nested classes must stay fixed. Otherwise bytes
	 * stored earlier no longer deserialize, and setSerialize then returns null.
	 */
	private static final long serialVersionUID = -5927177658904267990L;
	
	/**
	 * 将字节数组转换成对象
	 * 
	 * @Title setSerialize
	 * @param serializable
	 * @return
	 */
	public static BusinessParam setSerialize(byte[] serializable) {
		// Any failure, such as malformed bytes or bytes holding another type (failing the cast),
		// is caught and turned into null, so callers must check for null rather than expect an
		// exception.
		try {
			return (BusinessParam) SerializeUtils.deserializeObject(serializable);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 将对象转换成字节数组
	 * 
	 * @Title getSerialize
	 * @return
	 */
	public byte[] getSerialize() {
		// Serializes this object along with both parameter groups. Because those are inner
		// classes, each keeps a reference to this outer object, which is written along with it.
		return SerializeUtils.serializeObject(this);
	}

	public void setFormulaContent(String formulaContent) {
		this.formulaContent = formulaContent;
	}

	public String getFormulaContent() {
		return formulaContent;
	}

	// 计算公式参数
	private String formulaContent;

	/**
	 * Both groups are created eagerly and have no setters, so their getters never return null and
	 * callers change values on the returned objects.
	 */
	private BasePriceCalculation basePriceCalculation = new BasePriceCalculation();
	private ScoreCalculation scoreCalculation = new ScoreCalculation();

	public BasePriceCalculation getBasePriceCalculation() {
		return basePriceCalculation;
	}

	public ScoreCalculation getScoreCalculation() {
		return scoreCalculation;
	}

	// 评标基准价参数
	public class BasePriceCalculation implements Serializable {
		private static final long serialVersionUID = 2779865556518164434L;
		/**
		 * The counts default to Integer.MAX_VALUE rather than 0, so a count never set can be told
		 * apart from an explicit zero.
		 */
		private int extractPercentageC = Integer.MAX_VALUE;      // 抽取个数C
		private int extractPercentageC1 = Integer.MAX_VALUE;     // 抽取个数C1
		private int extractPercentageC2 = Integer.MAX_VALUE;     // 抽取个数C2
		/**
		 * The weights have no default and stay null until set.
		 */
		private BigDecimal weightPercentageQ1;
		private BigDecimal weightPercentageQ2;
 
		public int getExtractPercentageC() {
			return extractPercentageC;
		}

		public void setExtractPercentageC(int extractPercentageC) {
			this.extractPercentageC = extractPercentageC;
		}

		public int getExtractPercentageC1() {
			return extractPercentageC1;
		}

		public void setExtractPercentageC1(int extractPercentageC1) {
			this.extractPercentageC1 = extractPercentageC1;
		}

		public int getExtractPercentageC2() {
			return extractPercentageC2;
		}

		public void setExtractPercentageC2(int extractPercentageC2) {
			this.extractPercentageC2 = extractPercentageC2;
		}

		public BigDecimal getWeightPercentageQ1() {
			return weightPercentageQ1;
		}

		public void setWeightPercentageQ1(BigDecimal weightPercentageQ1) {
			this.weightPercentageQ1 = weightPercentageQ1;
		}

		public BigDecimal getWeightPercentageQ2() {
			return weightPercentageQ2;
		}

		public void setWeightPercentageQ2(BigDecimal weightPercentageQ2) {
			this.weightPercentageQ2 = weightPercentageQ2;
		}

	}

	// 得分计算参数
	public class ScoreCalculation implements Serializable {
		private static final long serialVersionUID = 4078502155090618546L;
		/**
		 * All four scoring values stay null until set, so a formula using them must have them
		 * filled first.
		 */
		private BigDecimal highBasePricePercentage;
		private BigDecimal highBasePriceDeductPoints;
		private BigDecimal lowBasePricePercentage;
		private BigDecimal lowBasePriceDeductPoints;

		public BigDecimal getHighBasePricePercentage() {
			return highBasePricePercentage;
		}

		public void setHighBasePricePercentage(BigDecimal highBasePricePercentage) {
			this.highBasePricePercentage = highBasePricePercentage;
		}

		public BigDecimal getHighBasePriceDeductPoints() {
			return highBasePriceDeductPoints;
		}

		public void setHighBasePriceDeductPoints(BigDecimal highBasePriceDeductPoints) {
			this.highBasePriceDeductPoints = highBasePriceDeductPoints;
		}

		public BigDecimal getLowBasePricePercentage() {
			return lowBasePricePercentage;
		}

		public void setLowBasePricePercentage(BigDecimal lowBasePricePercentage) {
			this.lowBasePricePercentage = lowBasePricePercentage;
		}

		public BigDecimal getLowBasePriceDeductPoints() {
			return lowBasePriceDeductPoints;
		}

		public void setLowBasePriceDeductPoints(BigDecimal lowBasePriceDeductPoints) {
			this.lowBasePriceDeductPoints = lowBasePriceDeductPoints;
		}
	}
}
