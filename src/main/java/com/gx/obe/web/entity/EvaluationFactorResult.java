/*
 * Serializable bean for one expert's result on one factor for one supplier, with scores, base
 * price and deviation rate held as BigDecimal. Its one piece of logic, getEvalPassTypeCN, turns
 * the coded evaluationResult into a label. It prefers labels taken from the factor's own content
 * text and otherwise asks EvaluationFactorEnum.
 */
package com.gx.obe.web.entity;

import com.gx.obe.components.core.enumeration.EvaluationFactorEnum;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 专家对某供应商在某评审因素上的评审结果。
 * evaluationResult：01 合格，02 不合格。
 */
public class EvaluationFactorResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String stepId;
	private String userId;
	private String supplierId;
	private String factorId;
	private String factorName;
	/**
	 * Scores and prices stay null until set, and no rounding or scale is applied here.
	 */
	private BigDecimal evaluationScore;
	private BigDecimal evaluationFinalScore;
	/**
	 * Compared by exact string equality against 01 and 02, so codes with spaces or in other forms
	 * are not matched.
	 */
	private String evaluationResult;
	private String evaluationOpinion;
	private BigDecimal basePrice;
	private BigDecimal deviationRate;

	public EvaluationFactorResult() {
	}

	/**
	 * 评审结论的显示名称。evalContent 为评审因素的评审内容，若其由逗号分隔为恰好两项（如“合格,不合格”、“满足,不满足”），
	 * 则 01 取第一项、02 取第二项；否则取通用名称。
	 */
	public String getEvalPassTypeCN(String evalContent) {
		// An unset result gives an empty label before evalContent is looked at.
		if (evaluationResult == null) {
			return "";
		}
		if (evalContent != null) {
			// Splits on both the ASCII comma and the full-width comma. Because split drops
			// trailing empty parts, "合格," yields one item and falls through to the enum.
			String[] names = evalContent.trim().split("[,，]");
			// Example: evalContent "满足,不满足" with result 02 gives 不满足. Three items, or a code other
			// than 01 or 02, go to the enum instead.
			if (names.length == 2) {
				if ("01".equals(evaluationResult)) {
					return names[0].trim();
				}
				if ("02".equals(evaluationResult)) {
					return names[1].trim();
				}
			}
		}
		return EvaluationFactorEnum.getEvalPassTypeCN(evaluationResult);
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

	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getFactorId() {
		return factorId;
	}

	public void setFactorId(String factorId) {
		this.factorId = factorId;
	}

	public String getFactorName() {
		return factorName;
	}

	public void setFactorName(String factorName) {
		this.factorName = factorName;
	}

	public BigDecimal getEvaluationScore() {
		return evaluationScore;
	}

	public void setEvaluationScore(BigDecimal evaluationScore) {
		this.evaluationScore = evaluationScore;
	}

	public BigDecimal getEvaluationFinalScore() {
		return evaluationFinalScore;
	}

	public void setEvaluationFinalScore(BigDecimal evaluationFinalScore) {
		this.evaluationFinalScore = evaluationFinalScore;
	}

	public String getEvaluationResult() {
		return evaluationResult;
	}

	public void setEvaluationResult(String evaluationResult) {
		this.evaluationResult = evaluationResult;
	}

	public String getEvaluationOpinion() {
		return evaluationOpinion;
	}

	public void setEvaluationOpinion(String evaluationOpinion) {
		this.evaluationOpinion = evaluationOpinion;
	}

	public BigDecimal getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(BigDecimal basePrice) {
		this.basePrice = basePrice;
	}

	public BigDecimal getDeviationRate() {
		return deviationRate;
	}

	public void setDeviationRate(BigDecimal deviationRate) {
		this.deviationRate = deviationRate;
	}
}
