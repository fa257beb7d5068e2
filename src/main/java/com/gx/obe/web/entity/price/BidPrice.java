/*
 * Describes one configured price column of a tender's opening summary: its code and display name,
 * whether it is an amount or text, whether it is a percentage, whether it joins the total, and its
 * display order. BidPriceHisResultService reads these rows by id to find total items and to fill
 * columns missing from history rows.
 */
package com.gx.obe.web.entity.price;

import java.io.Serializable;

/**
 * 报价项（开标一览表的一项）。bidPriceType：01 金额，其他为文本；priceType：00 百分比。
 */
public class BidPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String bidPriceCode;
	private String bidPriceName;
	private String bidPriceType;
	private String priceType;
	private String joinTotal;
	/**
	 * Primitive int, so an unset order is 0 and sorts together with any other items at 0.
	 */
	private int sortNo;

	public BidPrice() {
	}

	/**
	 * 报价项单位的中文名称：00 元，01 万元，未设置为元，其余（元、万元、%…）原样返回
	 */
	public String getPriceUnitCN(String unit) {
		// Reads only its argument, never a field. For example, "01" gives 万元, null or "00" gives
		// 元, and "%" comes back unchanged.
		if (unit == null || unit.isEmpty() || "00".equals(unit)) {
			return "元";
		}
		return "01".equals(unit) ? "万元" : unit;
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

	public String getBidPriceCode() {
		return bidPriceCode;
	}

	public void setBidPriceCode(String bidPriceCode) {
		this.bidPriceCode = bidPriceCode;
	}

	public String getBidPriceName() {
		return bidPriceName;
	}

	public void setBidPriceName(String bidPriceName) {
		this.bidPriceName = bidPriceName;
	}

	public String getBidPriceType() {
		return bidPriceType;
	}

	public void setBidPriceType(String bidPriceType) {
		this.bidPriceType = bidPriceType;
	}

	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public String getJoinTotal() {
		return joinTotal;
	}

	public void setJoinTotal(String joinTotal) {
		this.joinTotal = joinTotal;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
}
