/*
 * Represents one node of a price-table tree: a subject table id, the names of its summary and
 * detail files, and child tables in bidPriceTableList. addBidPriceTable recreates the list if a
 * setter left it null; getBidPriceTableList returns the live list, not a copy.
 */
package com.gx.obe.components.core.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 投标报价表索引（BidPriceTableDetailIndex.xml）中的一个报价表：汇总表文件、明细表文件和下级报价表。
 */
public class BidPriceTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subjectTableID;
	private String totalFileName;
	private String detailFileName;
	private List<BidPriceTable> bidPriceTableList = new ArrayList<BidPriceTable>();

	public BidPriceTable() {
	}

	/**
	 * 添加下级报价表
	 */
	public void addBidPriceTable(BidPriceTable bidPriceTable) {
		if (bidPriceTableList == null) {
			bidPriceTableList = new ArrayList<BidPriceTable>();
		}
		bidPriceTableList.add(bidPriceTable);
	}

	public String getSubjectTableID() {
		return subjectTableID;
	}

	public void setSubjectTableID(String subjectTableID) {
		this.subjectTableID = subjectTableID;
	}

	public String getTotalFileName() {
		return totalFileName;
	}

	public void setTotalFileName(String totalFileName) {
		this.totalFileName = totalFileName;
	}

	public String getDetailFileName() {
		return detailFileName;
	}

	public void setDetailFileName(String detailFileName) {
		this.detailFileName = detailFileName;
	}

	public List<BidPriceTable> getBidPriceTableList() {
		return bidPriceTableList;
	}

	/**
	 * After setting null, getBidPriceTableList returns null until addBidPriceTable creates a fresh
	 * list.
	 */
	public void setBidPriceTableList(List<BidPriceTable> bidPriceTableList) {
		this.bidPriceTableList = bidPriceTableList;
	}
}
