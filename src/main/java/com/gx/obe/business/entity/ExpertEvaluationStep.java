/*
 * Serializable bean tracking one expert's progress through one evaluation step of a tender, keyed
 * by tenderId, stepId and userId. Its status fields are plain code strings whose values are listed
 * in the class comment. Nothing here checks that a value set is one of those codes, so callers
 * must compare with equals against the documented strings.
 */
package com.gx.obe.business.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 专家在一个评标步骤中的进度。
 * stepStatus：00 未开始，01 评审中，02 已完成，03 退回重评，11 预审已提交组长，12 组长已审核；
 * applyStatus：01 已申请重评；priceConfirmStatus：01 已确认修正报价。
 */
public class ExpertEvaluationStep implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String stepId;
	private String userId;
	/**
	 * Null until set, because the constructor assigns nothing, so comparisons should call equals
	 * on the literal code rather than on this field.
	 */
	private String stepStatus;
	private String applyStatus;
	/**
	 * Reason text that goes with applyStatus; the bean does not tie the two together, so callers
	 * set both themselves.
	 */
	private String applyReason;
	private String priceConfirmStatus;
	/**
	 * Start and end times are Date objects stored and returned by reference, so a caller that
	 * changes a returned Date changes this bean too.
	 */
	private Date startTime;
	private Date endTime;

	public ExpertEvaluationStep() {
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

	public String getStepStatus() {
		return stepStatus;
	}

	public void setStepStatus(String stepStatus) {
		this.stepStatus = stepStatus;
	}

	public String getApplyStatus() {
		return applyStatus;
	}

	public void setApplyStatus(String applyStatus) {
		this.applyStatus = applyStatus;
	}

	public String getApplyReason() {
		return applyReason;
	}

	public void setApplyReason(String applyReason) {
		this.applyReason = applyReason;
	}

	public String getPriceConfirmStatus() {
		return priceConfirmStatus;
	}

	public void setPriceConfirmStatus(String priceConfirmStatus) {
		this.priceConfirmStatus = priceConfirmStatus;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
