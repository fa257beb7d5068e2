/*
 * Serializable bean linking a tender, step, expert user, supplier and check item to one
 * conclusion. Every field is set through a plain setter with no checks.
 */
package com.gx.obe.web.entity;

import java.io.Serializable;

/**
 * 清标检查项结果：一个专家对一个供应商的一个检查项（DictionaryValue）的检查结论。
 * accessment：01 通过，02 不通过。
 */
public class CheckResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Key fields are plain strings, and no id is generated here.
	 */
	private String id;
	private String tenderId;
	private String stepId;
	private String userId;
	private String supplierId;
	private String checkItemId;
	/**
	 * checkResult and checkContent are free strings, separate from the coded accessment.
	 */
	private String checkResult;
	private String checkContent;
	/**
	 * Stored as the raw code string. Nothing here maps it to 通过 or 不通过 or rejects other codes.
	 */
	private String accessment;
	/**
	 * Primitive int, so an unset count reads as 0 rather than null.
	 */
	private int errorNum;

	public CheckResult() {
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

	public String getCheckItemId() {
		return checkItemId;
	}

	public void setCheckItemId(String checkItemId) {
		this.checkItemId = checkItemId;
	}

	public String getCheckResult() {
		return checkResult;
	}

	public void setCheckResult(String checkResult) {
		this.checkResult = checkResult;
	}

	public String getCheckContent() {
		return checkContent;
	}

	public void setCheckContent(String checkContent) {
		this.checkContent = checkContent;
	}

	public String getAccessment() {
		return accessment;
	}

	public void setAccessment(String accessment) {
		this.accessment = accessment;
	}

	public int getErrorNum() {
		return errorNum;
	}

	public void setErrorNum(int errorNum) {
		this.errorNum = errorNum;
	}
}
