/*
 * Mutable bean that ties an evaluation factor code to a place inside a bid file, given as a
 * bookmark and a page number, plus a display name. It holds data only and performs no checks, so
 * any field may be null (or 0 for the page) until its setter is called.
 */
package com.gx.obe.common.file.entity;

/**
 * 投标文件中的一个响应点：对应评审因素（factorCode）在投标文件 bidFile 中的位置（书签 bookmark、页码 pageNo）。
 */
public class EvaluationPoint {

	private String name;
	private String factorCode;
	private BidFile bidFile;
	private String bookmark;
	private int pageNo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFactorCode() {
		return factorCode;
	}

	public void setFactorCode(String factorCode) {
		this.factorCode = factorCode;
	}

	public BidFile getBidFile() {
		return bidFile;
	}

	public void setBidFile(BidFile bidFile) {
		this.bidFile = bidFile;
	}

	public String getBookmark() {
		return bookmark;
	}

	public void setBookmark(String bookmark) {
		this.bookmark = bookmark;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
}
