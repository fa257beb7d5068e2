/*
 * Extends the per-item price result with the round it belongs to, the round's name and the time
 * the row was written. This lets one supplier keep a full BidPriceResult snapshot for each round.
 */
package com.gx.obe.web.entity.price;

import java.util.Date;

/**
 * 供应商在某一轮报价中的报价记录（多轮报价的历史）。bidPriceRound 为轮次号。
 */
public class BidPriceHisResult extends BidPriceResult {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive int, so a new instance is round 0, which the service treats as the original
	 * opening price.
	 */
	private int bidPriceRound;
	private String roundName;
	private Date createTime;

	public BidPriceHisResult() {
	}

	public int getBidPriceRound() {
		return bidPriceRound;
	}

	public void setBidPriceRound(int bidPriceRound) {
		this.bidPriceRound = bidPriceRound;
	}

	public String getRoundName() {
		return roundName;
	}

	public void setRoundName(String roundName) {
		this.roundName = roundName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
