// Stand-in for the outside CA library: which CA signed a supplier's bid file and which PDF viewer that needs.
package com.gx.tools.utils;

/**
 * 供应商投标文件的 CA 信息。
 */
public final class CaInfoUtil {

	private CaInfoUtil() {
	}

	/**
	 * 供应商投标文件所用 CA 的信息。这里没有 CA 程序，读不出签章：返回的查看方式为 null（默认查看器）。
	 */
	public static CaType getCaType(String tenderId, String supplierId) {
		return new CaType(null);
	}

	/** CA 信息 */
	public static final class CaType {
		private final String pdfType;

		CaType(String pdfType) {
			this.pdfType = pdfType;
		}

		/** 查看该文件所需的 PDF 查看方式，null 为默认 */
		public String getPdfType() {
			return pdfType;
		}
	}
}
