/*
 * Reads and writes bidders' per-item price rows from the BidPriceResult table. It also carries
 * bidders who have not priced a re-pricing round forward from earlier prices. Every read goes
 * through joined, which filters the raw rows and copies display columns from the matching
 * BidPriceService price item. It then orders the rows by that item's sortNo and only after that
 * converts them to entities. Writes run inside JsonStore.tx, so a batch or a round carry-over
 * reaches the files in one write at the end. If anything throws, all of those edits are dropped.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.opt;
import static com.gx.obe.web.service.JsonStore.str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.web.entity.price.BidPriceResult;

/**
 * 投标人各报价项的报价（BidPriceResult.json：tenderId、supplierId、bidPriceId、bidPrice、evaluationPrice…）。
 * 读出时从报价项补上名称、编码、类型等列。
 */
public class BidPriceResultService {

	/**
	 * Holds no rows itself: JsonStore caches the loaded table by name, so this handle and any
	 * other handle on the same name see one shared list.
	 */
	static final JsonStore<BidPriceResult> STORE = JsonStore.of(BidPriceResult.class);

	/** 报价项带到报价结果上的列 */
	static final String[] PRICE_COLUMNS = { "bidPriceCode", "bidPriceName", "bidPriceType", "priceType", "joinTotal", "priceUnit" };

	/** 项目全部报价结果 */
	public List<BidPriceResult> getBidPriceResultList(String tenderId) {
		return getBidPriceResultList(tenderId, null);
	}

	/** 报价项 bidPriceId 的报价结果（为 null 时全部报价项） */
	public List<BidPriceResult> getBidPriceResultList(String tenderId, String bidPriceId) {
		// eq with a null tenderId matches only rows that have no tenderId, not every row.
		return STORE.toEntities(joined(and(eq("tenderId", tenderId), opt("bidPriceId", bidPriceId))));
	}

	/** 投标人的全部报价结果 */
	public List<BidPriceResult> getBidPriceResultTableList(String tenderId, String supplierId) {
		return STORE.toEntities(joined(and(eq("tenderId", tenderId), eq("supplierId", supplierId))));
	}

	/** 尚未报价（bidPrice 为空）的报价结果；bidPriceId 不为 null 时只看该报价项 */
	public List<BidPriceResult> getTenderIdAndBidPrice(String tenderId, String bidPriceId) {
		// A row counts as unpriced only when bidPrice is missing or JSON null; any stored text
		// counts as priced.
		return STORE.toEntities(joined(and(eq("tenderId", tenderId), opt("bidPriceId", bidPriceId), row -> str(row, "bidPrice") == null)));
	}

	/**
	 * 批量保存：已存在的行只更新 props（为空时全部属性），新行整行新增（id 为空时分配 UUID）。
	 *
	 * @return 保存的行数
	 */
	public int batchSaveOrUpdate(List<BidPriceResult> list, String[] props) {
		// A null list returns 0 without opening a transaction.
		if (list == null) {
			return 0;
		}
		return JsonStore.tx(() -> {
			int count = 0;
			for (BidPriceResult result : list) {
				// An id, or the id remembered for an id-less entity, selects the row. Only without
				// one does the natural key tenderId + supplierId + bidPriceId decide, and a null
				// key column never matches, so that row is inserted. A null return means the row
				// was saved but could not be read back, so it is not counted.
				if (result != null && STORE.upsert(result, props, new String[] { "tenderId", "supplierId", "bidPriceId" }) != null) {
					count++;
				}
			}
			return count;
		});
	}

	/**
	 * 对该轮中尚未报价的投标人沿用其上一轮报价：复制上一轮的历史报价到本轮，并记为已报价（01）。
	 */
	public void updateSupplierIdNotRecordedBidPrice(String tenderId, String roundId) {
		JsonStore.tx(() -> {
			BidPriceRound round = ReBidPriceRoundService.STORE.get(roundId);
			// An unknown round id changes nothing.
			if (round == null) {
				return null;
			}
			int roundNo = round.getRoundNo();
			JsonStore<JsonObject> his = JsonStore.raw("BidPriceHisResult");
			for (String supplierId : ReBidPriceRoundService.invitedSupplierIds(roundId)) {
				if (BidPriceRoundStatusService.isCompletePriceBySupplierId(roundId, supplierId)) {
					continue;
				}
				// History rows from latestRows are preferred; without any, the supplier's current
				// result rows, unjoined, are copied instead.
				List<JsonObject> previous = BidPriceHisResultService.latestRows(tenderId, supplierId, roundNo);
				if (previous.isEmpty()) {
					previous = STORE.rows(and(eq("tenderId", tenderId), eq("supplierId", supplierId)));
				}
				List<JsonObject> copies = new ArrayList<JsonObject>();
				for (JsonObject row : previous) {
					JsonObject copy = row.deepCopy();
					// Dropping the id makes replace give each copy a fresh UUID, so the source
					// rows keep theirs.
					copy.remove("id");
					copy.addProperty("tenderId", tenderId);
					copy.addProperty("supplierId", supplierId);
					copy.addProperty("bidPriceRound", roundNo);
					// set removes the column for a null round name rather than storing JSON null.
					JsonStore.set(copy, "roundName", round.getRoundName());
					copy.addProperty("createTime", JsonStore.now());
					copies.add(copy);
				}
				// Existing rows for this tender, supplier and round are removed first. A second
				// run therefore leaves one set of copies, and an empty source just clears them.
				his.replace(and(eq("tenderId", tenderId), eq("supplierId", supplierId), eq("bidPriceRound", roundNo)), copies);
				// Both file arguments are null, so only the status column is written and any
				// stored file url and name stay.
				BidPriceRoundStatusService.saveStatus(roundId, supplierId, "01", null, null);
			}
			return null;
		});
	}

	/** 满足条件的报价结果行，补上报价项的列，按报价项 sortNo 排序 */
	static List<JsonObject> joined(java.util.function.Predicate<JsonObject> where) {
		// rows returns copies, so the columns added below never reach the stored data.
		List<JsonObject> rows = STORE.rows(where);
		Set<String> tenderIds = new HashSet<String>();
		for (JsonObject row : rows) {
			tenderIds.add(str(row, "tenderId"));
		}
		Map<String, JsonObject> prices = new HashMap<String, JsonObject>();
		// Price items for all tenders present are loaded once and indexed by id, rather than
		// looked up per row.
		for (JsonObject price : BidPriceService.STORE.rows(row -> tenderIds.contains(str(row, "tenderId")))) {
			prices.put(str(price, "id"), price);
		}
		for (JsonObject row : rows) {
			JsonObject price = prices.get(str(row, "bidPriceId"));
			if (price != null) {
				for (String column : PRICE_COLUMNS) {
					// Values already on the result row win; only missing or null columns are
					// filled from the item.
					if (str(row, column) == null && price.get(column) != null) {
						row.add(column, price.get(column).deepCopy());
					}
				}
				if (price.get("sortNo") != null) {
					row.add("priceSortNo", price.get("sortNo").deepCopy());
				}
			}
		}
		// Rows without an item or sortNo sort last. List.sort is stable, so equal keys keep file
		// order. Example: items sorted 2, none, 1 give 1, 2, none.
		rows.sort(JsonStore.byNum("priceSortNo"));
		for (JsonObject row : rows) {
			// The helper column is removed so it never reaches the entity conversion.
			row.remove("priceSortNo");
		}
		return rows;
	}
}
