/*
 * Serializable bean for one supplier's aggregated result in one evaluation step of a tender: a
 * pass/fail code, two scores and a rank. It only stores these values and computes nothing itself.
 */
package com.gx.obe.business.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 供应商在一个评标步骤中的汇总结果（各专家评审完成后汇总）。accessment：01 合格，其他不合格。
 */
public class SupplierEvaluationStep implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String stepId;
	private String supplierId;
	/**
	 * Pass/fail code string, null until set. Under the class comment's rule, any value other than
	 * the pass code, null included, counts as failing.
	 */
	private String accessment;
	/**
	 * evaluationScore and evaluationFinalScore are set separately; nothing here derives one from
	 * the other.
	 */
	private BigDecimal evaluationScore;
	private BigDecimal evaluationFinalScore;
	/**
	 * Boxed Integer, so the rank is null rather than 0 when none has been assigned.
	 */
	private Integer sortNo;

	public SupplierEvaluationStep() {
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

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getAccessment() {
		return accessment;
	}

	public void setAccessment(String accessment) {
		this.accessment = accessment;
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

	public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}
}
