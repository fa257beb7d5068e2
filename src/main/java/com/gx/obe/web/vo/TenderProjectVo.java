/*
 * Serializable bean for one row of the history project list. It carries the project id, number,
 * name and two string codes; nothing is validated, so any field is null until its setter runs.
 */
package com.gx.obe.web.vo;

import java.io.Serializable;

/**
 * 历史项目列表的一行。
 */
public class TenderProjectVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tenderId;
	private String tenderNo;
	private String tenderName;
	/**
	 * Kept as the string code it arrives as; this class gives it no meaning.
	 */
	private String isPack;
	private String phaseType;

	public TenderProjectVo() {
	}

	public String getTenderId() {
		return tenderId;
	}

	public void setTenderId(String tenderId) {
		this.tenderId = tenderId;
	}

	public String getTenderNo() {
		return tenderNo;
	}

	public void setTenderNo(String tenderNo) {
		this.tenderNo = tenderNo;
	}

	public String getTenderName() {
		return tenderName;
	}

	public void setTenderName(String tenderName) {
		this.tenderName = tenderName;
	}

	public String getIsPack() {
		return isPack;
	}

	public void setIsPack(String isPack) {
		this.isPack = isPack;
	}

	public String getPhaseType() {
		return phaseType;
	}

	public void setPhaseType(String phaseType) {
		this.phaseType = phaseType;
	}
}
