/*
 * Stores one expert's verdict on one supplier for one evaluation step, identified by tenderId,
 * stepId, userId and supplierId. It holds a pass/fail code, a raw score, a final score, a rank and
 * a written opinion. Scores are BigDecimal so decimal values keep their exact scale. The only
 * derived getter is getSortNoIntValue, which gives callers a primitive rank.
 */
package com.gx.obe.web.entity.expert;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 专家对一个供应商在一个评标步骤中的评审结果。accessment：01 合格，02 不合格，空为未评审。
 * sortNo 为专家给出的排名（空或 0 为未排名）。
 */
public class ExpertEvaluationResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String stepId;
	private String userId;
	private String supplierId;
	private String accessment;
	/**
	 * Both scores are nullable, and nothing here derives the final score from the raw one, so each
	 * must be set on its own.
	 */
	private BigDecimal evaluationScore;
	private BigDecimal evaluationFinalScore;
	private Integer sortNo;
	private String supplierOpinion;

	public ExpertEvaluationResult() {
	}

	/**
	 * 排名，未排名时为 0
	 */
	public int getSortNoIntValue() {
		// Null and an explicit 0 both come back as 0, so callers cannot tell them apart. By the
		// class rule, both mean unranked.
		return sortNo == null ? 0 : sortNo;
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

	public String getSupplierOpinion() {
		return supplierOpinion;
	}

	public void setSupplierOpinion(String supplierOpinion) {
		this.supplierOpinion = supplierOpinion;
	}
}
