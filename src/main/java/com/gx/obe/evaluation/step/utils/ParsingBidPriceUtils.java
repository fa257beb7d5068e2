/*
 * Reads a supplier's bid price index XML for a tender and turns it into a BidPriceTable tree. The
 * public method checks that the file exists, parses it with XmlUtils, and requires exactly one
 * bidPriceTable under the root; otherwise it returns null. The private method fills one node from
 * its child texts and recurses into nested subBidPriceTableList entries.
 */
package com.gx.obe.evaluation.step.utils;

import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.components.core.vo.BidPriceTable;
import com.gx.obe.util.utils.XmlUtils;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 解析投标报价文件
 */
public class ParsingBidPriceUtils {
	/**
	 * 投标文件详细索引文件名称
	 */
	private static String BID_PRICE_TABLE_DETAIL_INDEX_XML = "BidPriceTableDetailIndex.xml";
	/**
	 * 解析投标文件
	 * @param supplierId	供应商ID
	 */
	public static BidPriceTable parsintBidPriceTable(String tenderId, String supplierId){
		// The file name is appended with no separator, so the path from getBidFilePath must
		// already end with one.
		File xmlFile = new File(FileConstants.getBidFilePath(tenderId, supplierId).concat(BID_PRICE_TABLE_DETAIL_INDEX_XML));
		if(!(xmlFile.isFile() && xmlFile.exists())){
			return null;
		}
		Document document = XmlUtils.getXmlDocument(xmlFile.getAbsolutePath());
		if(document == null){
			return null;
		}
		List<?> bidPriceTableList = document.getRootElement().elements("bidPriceTable");
		// Zero or several top-level bidPriceTable elements both yield null.
		if(bidPriceTableList == null || bidPriceTableList.size() != 1){
			return null;
		}
		return getBidPriceTable((Element)bidPriceTableList.get(0));
	}
	
	/**
	 * 获取投标文件
	 * @param bidPriceTableElement
	 */
	private static BidPriceTable getBidPriceTable(Element bidPriceTableElement){
		// elementTextTrim gives null for a missing child, so absent fields stay null on the
		// result.
		BidPriceTable bidPriceTable = new BidPriceTable();
		
		bidPriceTable.setSubjectTableID(bidPriceTableElement.elementTextTrim("subjectTableID"));
		bidPriceTable.setTotalFileName(bidPriceTableElement.elementTextTrim("totalFileName"));
		bidPriceTable.setDetailFileName(bidPriceTableElement.elementTextTrim("detailFileName"));
		
		Element subBidPriceTableListElement = bidPriceTableElement.element("subBidPriceTableList");
		if(subBidPriceTableListElement != null){
			List<?> subBidPriceTableList = subBidPriceTableListElement.elements("bidPriceTable");
			// An empty sub-list returns the node as it is, which gives the same result as looping
			// over nothing.
			if(subBidPriceTableList == null || subBidPriceTableList.size() <= 0 ){
				return bidPriceTable;
			}
			for(Object object : subBidPriceTableList){
				// Each nested element is parsed by this same method and added in document order,
				// so the tree depth follows the XML nesting.
				bidPriceTable.addBidPriceTable(getBidPriceTable((Element)object));
			}
		}
		return bidPriceTable;
	}
}
