/*
 * Holds one assignment row linking a tender step, a supplier and an expert user under an
 * evaluation bid type, as a flat serializable bean with no logic.
 */
package com.gx.obe.web.entity.evaluation;

import java.io.Serializable;

/**
 * 评审分组：按商务/技术/报价（evalBidType 01/02/03）把供应商分给专家。
 */
public class EvaluationGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	/**
	 * Each row holds one supplier for one user, so a user assigned several suppliers has several
	 * rows.
	 */
	private String stepId;
	private String supplierId;
	private String userId;
	private String evalBidType;

	public EvaluationGroup() {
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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEvalBidType() {
		return evalBidType;
	}

	public void setEvalBidType(String evalBidType) {
		this.evalBidType = evalBidType;
	}
}
