/*
 * Serializable data holder for one round of a multi-round price process, with a project id, round
 * number, name, status code, end time and two free-text fields; its getters and setters apply no
 * checks.
 */
package com.gx.obe.business.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 多轮报价的一轮。roundStatus：00 进行中（新一轮），01 已结束。
 */
public class BidPriceRound implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	/**
	 * A primitive, so a new instance reads 0 until it is set rather than null.
	 */
	private int roundNo;
	private String roundName;
	/**
	 * A two-character text code, so compare it with equals against "00" or "01"; the setter
	 * accepts any value.
	 */
	private String roundStatus;
	/**
	 * The setter stores the caller's Date object and the getter returns that same object, so
	 * changing it outside also changes this round.
	 */
	private Date roundEndTime;
	private String roundMemo;
	private String roundOpinion;

	public BidPriceRound() {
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

	public int getRoundNo() {
		return roundNo;
	}

	public void setRoundNo(int roundNo) {
		this.roundNo = roundNo;
	}

	public String getRoundName() {
		return roundName;
	}

	public void setRoundName(String roundName) {
		this.roundName = roundName;
	}

	public String getRoundStatus() {
		return roundStatus;
	}

	public void setRoundStatus(String roundStatus) {
		this.roundStatus = roundStatus;
	}

	public Date getRoundEndTime() {
		return roundEndTime;
	}

	public void setRoundEndTime(Date roundEndTime) {
		this.roundEndTime = roundEndTime;
	}

	public String getRoundMemo() {
		return roundMemo;
	}

	public void setRoundMemo(String roundMemo) {
		this.roundMemo = roundMemo;
	}

	public String getRoundOpinion() {
		return roundOpinion;
	}

	public void setRoundOpinion(String roundOpinion) {
		this.roundOpinion = roundOpinion;
	}
}
