/*
 * Immutable pair of a bid file and its supplier's name, set once in the constructor and only read
 * back through the getters.
 */
package com.gx.obe.common.file.entity;

/**
 * 参与投标文件雷同比对的一个文件及其供应商名称。
 */
public class CheckFileVo {

	private final BidFile bidFile;
	private final String supplierName;

	public CheckFileVo(BidFile bidFile, String supplierName) {
		this.bidFile = bidFile;
		this.supplierName = supplierName;
	}

	public BidFile getBidFile() {
		return bidFile;
	}

	public String getSupplierName() {
		return supplierName;
	}
}
