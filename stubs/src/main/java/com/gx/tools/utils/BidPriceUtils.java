// Stand-in for the outside bid-price library: the total-price item and the reader of a supplier's re-bid price file.
package com.gx.tools.utils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

import com.gx.obe.util.utils.XmlUtils;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.entity.price.BidPriceResult;

/**
 * 报价工具。
 * <p>
 * 供应商的报价文件（多轮报价 ZIP 中的 BID_PRICE_XML）与申请报价时发给平台的报价项结构相同，每项多一个 value：
 * <pre>
 * &lt;bidPriceList&gt;&lt;bidPrice&gt;
 *   &lt;priceItem&gt;&lt;unit/&gt;&lt;unitType/&gt;&lt;currencyCode/&gt;&lt;currencyName/&gt;&lt;id/&gt;&lt;name/&gt;&lt;value&gt;金额&lt;/value&gt;&lt;/priceItem&gt;
 *   &lt;item&gt;&lt;unit/&gt;&lt;unitType/&gt;&lt;currencyCode/&gt;&lt;currencyName/&gt;&lt;id/&gt;&lt;name/&gt;&lt;value&gt;内容&lt;/value&gt;&lt;/item&gt;
 * &lt;/bidPrice&gt;&lt;/bidPriceList&gt;
 * </pre>
 * priceItem 为金额项（类型 01），item 为其他报价项；可另有 code（报价项编码）。unit 为价格单位的名称（元、万元），即报价结果的 priceUnit；
 * unitType 为其代码（00、01）。
 */
public final class BidPriceUtils {
	private static final Logger LOG = Logger.getLogger(BidPriceUtils.class);
	/** 投标总价报价项的 id 和编码（与开标结果生成的总价行一致） */
	private static final String TOTAL_CODE = "BID_PRICE_TOTAL_CODE";

	private BidPriceUtils() {
	}

	/** 投标总价报价项：项目没有设置报价项时使用 */
	public static BidPrice getTotalBidprice() {
		BidPrice bidPrice = new BidPrice();
		bidPrice.setId(TOTAL_CODE);
		bidPrice.setBidPriceCode(TOTAL_CODE);
		bidPrice.setBidPriceName("投标总价");
		bidPrice.setBidPriceType("01");
		bidPrice.setPriceType("01");
		bidPrice.setJoinTotal("01");
		return bidPrice;
	}

	/**
	 * 读取供应商报价文件，按文件中的顺序每项一行。
	 * @return 报价行；文件不存在、格式不对或金额不是数字时为空列表
	 */
	public static List<BidPriceResult> getSupplierBidPriceResultTable(String tenderId, String supplierId, String bidPriceXmlPath) {
		List<BidPriceResult> resultList = new ArrayList<>();
		if (bidPriceXmlPath == null || !new File(bidPriceXmlPath).isFile()) {
			return resultList;
		}
		Document document = XmlUtils.getXmlDocument(bidPriceXmlPath);
		if (document == null || !"bidPriceList".equals(document.getRootElement().getName())) {
			LOG.error("报价文件格式不对：" + bidPriceXmlPath);
			return resultList;
		}
		for (Element bidPriceElement : document.getRootElement().elements("bidPrice")) {
			for (Element itemElement : bidPriceElement.elements()) {
				boolean priceItem = "priceItem".equals(itemElement.getName());
				if (!priceItem && !"item".equals(itemElement.getName())) {
					continue;
				}
				BidPriceResult result = new BidPriceResult();
				result.setTenderId(tenderId);
				result.setSupplierId(supplierId);
				result.setBidPriceId(emptyToNull(itemElement.elementTextTrim("id")));
				result.setBidPriceCode(emptyToNull(itemElement.elementTextTrim("code")));
				result.setBidPriceName(itemElement.elementTextTrim("name"));
				result.setCurrencyCode(emptyToNull(itemElement.elementTextTrim("currencyCode")));
				result.setCurrencyName(emptyToNull(itemElement.elementTextTrim("currencyName")));
				result.setPriceUnit(emptyToNull(itemElement.elementTextTrim("unit")));
				String value = itemElement.elementTextTrim("value");
				if (priceItem) {
					result.setBidPriceType("01");
					try {
						result.setBidPrice(new BigDecimal(value.replace(",", "")));
					} catch (RuntimeException e) {
						LOG.error("报价金额不是数字：" + value + "，" + bidPriceXmlPath);
						return new ArrayList<>();
					}
				} else {
					result.setPriceContent(value);
				}
				resultList.add(result);
			}
		}
		return resultList;
	}

	private static String emptyToNull(String text) {
		return text == null || text.isEmpty() ? null : text;
	}
}
