/*
 * Serializable bean holding one supplier's own response and opinion on one evaluation factor in a
 * tender. It matches the factor by code rather than by id, and it also keeps the factor name as a
 * separate string of its own.
 */
package com.gx.obe.business.entity;

import java.io.Serializable;

/**
 * 供应商对评审因素的自评（响应与意见），按 factorCode 对应评审因素。
 */
public class SupplierEvaluationFactor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String supplierId;
	/**
	 * Matching key against the evaluation factor. Compare on this code, since factorName is only a
	 * stored label.
	 */
	private String factorCode;
	private String factorName;
	/**
	 * Free text. factorResponse and opinion are set independently, and either may be null.
	 */
	private String factorResponse;
	private String opinion;

	public SupplierEvaluationFactor() {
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

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getFactorCode() {
		return factorCode;
	}

	public void setFactorCode(String factorCode) {
		this.factorCode = factorCode;
	}

	public String getFactorName() {
		return factorName;
	}

	public void setFactorName(String factorName) {
		this.factorName = factorName;
	}

	public String getFactorResponse() {
		return factorResponse;
	}

	public void setFactorResponse(String factorResponse) {
		this.factorResponse = factorResponse;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}
}
