// Stand-in for the outside document-viewer library's factory (Windows OLE viewers originally).
package com.gx.tools.ole;

/**
 * 文档查看器工厂。
 */
public final class DocumentFactory {

	private DocumentFactory() {
	}

	/**
	 * 为文件取得查看器。
	 * @param filePath 文件（pdf、doc、docx、xlsx 等）
	 * @param pdfType PDF 查看方式（ADOBE_PDF、DianJu、JinGe），null 为默认
	 */
	public static DocumentLoader getDocumentLoader(String filePath, String pdfType) {
		return new DocumentLoader(filePath, pdfType);
	}
}
