/*
 * Reads a tender's price items from the BidPrice table, each list ordered by numeric sortNo with
 * unnumbered items last. The list views differ only in their filter: all items, all but the
 * total-price code, or items whose code an evaluation factor references. getBidPriceByJoinTotal
 * picks the item that stands for the total, falling back to an unsaved placeholder.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.str;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonObject;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.price.BidPrice;

/**
 * 报价项（BidPrice.json，按 tenderId，sortNo 排序）
 */
public class BidPriceService {

	/**
	 * Also read by BidPriceResultService.joined to fill item columns onto result rows.
	 */
	static final JsonStore<BidPrice> STORE = JsonStore.of(BidPrice.class);

	/** 投标总价报价项的编码 */
	static final String TOTAL_CODE = "BID_PRICE_TOTAL_CODE";

	/** 自定义报价项：除投标总价外的报价项 */
	public List<BidPrice> getTenderBidPriceList(String tenderId) {
		// A null tenderId yields an empty list here, unlike eq, which would match rows lacking a
		// tenderId.
		return STORE.list(row -> tenderId != null && tenderId.equals(str(row, "tenderId")) && !TOTAL_CODE.equals(str(row, "bidPriceCode")),
				JsonStore.byNum("sortNo"));
	}

	/** 报价表的全部报价项 */
	public List<BidPrice> getTenderBidPriceTableList(String tenderId) {
		return STORE.list(eq("tenderId", tenderId), JsonStore.byNum("sortNo"));
	}

	/** 被评审因素引用（factor.bidPriceCode）的报价项 */
	public List<BidPrice> getBidPriceFactorList(String tenderId) {
		Set<String> codes = new HashSet<String>();
		// Factor codes are gathered into a set first, so each item test is one lookup; factors
		// without a code are ignored.
		for (JsonObject factor : JsonStore.of(EvaluationFactor.class).rows(eq("tenderId", tenderId))) {
			if (str(factor, "bidPriceCode") != null) {
				codes.add(str(factor, "bidPriceCode"));
			}
		}
		return STORE.list(row -> tenderId != null && tenderId.equals(str(row, "tenderId")) && codes.contains(str(row, "bidPriceCode")),
				JsonStore.byNum("sortNo"));
	}

	/**
	 * 计入总价的报价项（joinTotal 为 01/1/true），其次编码为投标总价的报价项；都没有时返回一个不保存的
	 * 投标总价项（id 为 项目id_TOTAL），使调用方可以照常查询报价结果。
	 */
	public BidPrice getBidPriceByJoinTotal(String tenderId) {
		BidPrice bidPrice = STORE.first(row -> tenderId != null && tenderId.equals(str(row, "tenderId")) && isYes(str(row, "joinTotal")),
				JsonStore.byNum("sortNo"));
		if (bidPrice == null) {
			// This fallback takes the first match in file order, with no sortNo ordering.
			bidPrice = STORE.first(row -> tenderId != null && tenderId.equals(str(row, "tenderId")) && TOTAL_CODE.equals(str(row, "bidPriceCode")));
		}
		if (bidPrice == null) {
			JsonObject total = new JsonObject();
			total.addProperty("id", tenderId + "_TOTAL");
			total.addProperty("tenderId", tenderId);
			total.addProperty("bidPriceCode", TOTAL_CODE);
			total.addProperty("bidPriceName", "投标总价");
			total.addProperty("bidPriceType", "01");
			total.addProperty("joinTotal", "01");
			// Nothing is inserted, so queries by this id find only rows saved under it elsewhere.
			bidPrice = STORE.toEntity(total);
		}
		return bidPrice;
	}

	static boolean isYes(String value) {
		// Null is not yes. "TRUE" is accepted, but " 1" is not, since only the text "true" ignores
		// case.
		return "01".equals(value) || "1".equals(value) || "true".equalsIgnoreCase(value);
	}
}
