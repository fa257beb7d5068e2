/*
 * Records whether one supplier has submitted a price in one re-bid round, and where the uploaded
 * price file can be fetched. BidPriceHisResultService.saveRound writes this record with status 01
 * through BidPriceRoundStatusService.saveStatus, after storing the round's history rows. The file
 * URL and name are passed for downloaded bids and are null for manually entered ones.
 */
package com.gx.obe.web.entity.price;

import java.io.Serializable;

/**
 * 供应商在一轮报价中的状态。status：01 已报价。bidPriceFileUrl/bidPriceFileName 为报价文件压缩包的下载地址与文件名。
 */
public class BidPriceRoundStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String roundId;
	private String supplierId;
	private String status;
	private String bidPriceFileName;
	private String bidPriceFileUrl;

	public BidPriceRoundStatus() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoundId() {
		return roundId;
	}

	public void setRoundId(String roundId) {
		this.roundId = roundId;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBidPriceFileName() {
		return bidPriceFileName;
	}

	public void setBidPriceFileName(String bidPriceFileName) {
		this.bidPriceFileName = bidPriceFileName;
	}

	public String getBidPriceFileUrl() {
		return bidPriceFileUrl;
	}

	public void setBidPriceFileUrl(String bidPriceFileUrl) {
		this.bidPriceFileUrl = bidPriceFileUrl;
	}
}
