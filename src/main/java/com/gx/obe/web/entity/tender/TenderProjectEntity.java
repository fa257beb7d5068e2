/*
 * Plain serializable bean for one tender project or package, with no logic beyond getters and
 * setters. Every status and type flag is a String code compared as text, so callers must use the
 * exact two-character codes, such as "01" and not "1"; null means unset. Other entities such as
 * Expert, BidPriceResult and TenderProjectRuleEntity carry a tenderId field that points at a
 * project.
 */
package com.gx.obe.web.entity.tender;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 招标项目（标段/包）。
 * <ul>
 * <li>isPack：01 含多个子包的整包；parentId 为子包所属的项目</li>
 * <li>effectiveType：01 有效，02 废标</li>
 * <li>phaseType：00 资格预审</li>
 * <li>enterType：01 入围（首选/备选），02 收藏</li>
 * <li>remoteStatus：02 远程评标</li>
 * <li>tenderType：项目类型，决定界面用语（I18N）</li>
 * </ul>
 */
public class TenderProjectEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Set on sub-packages. Together with isPack 01 on the parent, it forms a two-level project
	 * hierarchy.
	 */
	private String parentId;
	/**
	 * A text code, not a boolean, so checks must compare against "01" rather than test truthiness.
	 */
	private String isPack;
	private String tenderNo;
	private String tenderNumber;
	private String tenderName;
	private String tenderType;
	private String tenderSourceId;
	private String purcategoryNames;
	private String userId;
	private String stageId;
	private String phaseType;
	private String enterType;
	private String remoteStatus;
	private String transactionServerId;
	/**
	 * Read together with effectiveType codes 01 and 02. Null is neither, so code that checks only
	 * one of the two codes treats null as the other outcome.
	 */
	private String effectiveType;
	private String effectiveMemo;
	private String evaluationOpinion;
	/**
	 * BigDecimal, so the limit keeps exact decimal places. It has no default and stays null until
	 * set.
	 */
	private BigDecimal bidPriceLimit;

	public TenderProjectEntity() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getIsPack() {
		return isPack;
	}

	public void setIsPack(String isPack) {
		this.isPack = isPack;
	}

	public String getTenderNo() {
		return tenderNo;
	}

	public void setTenderNo(String tenderNo) {
		this.tenderNo = tenderNo;
	}

	public String getTenderNumber() {
		return tenderNumber;
	}

	public void setTenderNumber(String tenderNumber) {
		this.tenderNumber = tenderNumber;
	}

	public String getTenderName() {
		return tenderName;
	}

	public void setTenderName(String tenderName) {
		this.tenderName = tenderName;
	}

	public String getTenderType() {
		return tenderType;
	}

	public void setTenderType(String tenderType) {
		this.tenderType = tenderType;
	}

	public String getTenderSourceId() {
		return tenderSourceId;
	}

	public void setTenderSourceId(String tenderSourceId) {
		this.tenderSourceId = tenderSourceId;
	}

	public String getPurcategoryNames() {
		return purcategoryNames;
	}

	public void setPurcategoryNames(String purcategoryNames) {
		this.purcategoryNames = purcategoryNames;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getStageId() {
		return stageId;
	}

	public void setStageId(String stageId) {
		this.stageId = stageId;
	}

	public String getPhaseType() {
		return phaseType;
	}

	public void setPhaseType(String phaseType) {
		this.phaseType = phaseType;
	}

	public String getEnterType() {
		return enterType;
	}

	public void setEnterType(String enterType) {
		this.enterType = enterType;
	}

	public String getRemoteStatus() {
		return remoteStatus;
	}

	public void setRemoteStatus(String remoteStatus) {
		this.remoteStatus = remoteStatus;
	}

	public String getTransactionServerId() {
		return transactionServerId;
	}

	public void setTransactionServerId(String transactionServerId) {
		this.transactionServerId = transactionServerId;
	}

	public String getEffectiveType() {
		return effectiveType;
	}

	public void setEffectiveType(String effectiveType) {
		this.effectiveType = effectiveType;
	}

	public String getEffectiveMemo() {
		return effectiveMemo;
	}

	public void setEffectiveMemo(String effectiveMemo) {
		this.effectiveMemo = effectiveMemo;
	}

	public String getEvaluationOpinion() {
		return evaluationOpinion;
	}

	public void setEvaluationOpinion(String evaluationOpinion) {
		this.evaluationOpinion = evaluationOpinion;
	}

	public BigDecimal getBidPriceLimit() {
		return bidPriceLimit;
	}

	public void setBidPriceLimit(BigDecimal bidPriceLimit) {
		this.bidPriceLimit = bidPriceLimit;
	}
}
