/*
 * Reads and writes per-round price history for re-bidding. Reads fetch history rows by tender,
 * supplier and round, fill in missing item columns from BidPrice rows, and turn the rows into
 * entities; round 0 falls back to the opening price results. Saving a round runs in one
 * JsonStore.tx that checks the round exists and replaces that supplier's rows for the round. It
 * then marks the supplier's round status 01 and copies the new prices onto the current price
 * results and, for total items, onto the opening result.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.opt;
import static com.gx.obe.web.service.JsonStore.str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.web.entity.price.BidPriceHisResult;

/**
 * 多轮报价的历史报价（BidPriceHisResult.json：tenderId、supplierId、bidPriceId、bidPriceRound=轮次号…）
 */
public class BidPriceHisResultService {

	static final JsonStore<BidPriceHisResult> STORE = JsonStore.of(BidPriceHisResult.class);

	/** 该轮的报价（supplierId 为 null 时全部投标人）；第 0 轮没有记下时为开标的报价结果（原始报价） */
	public List<BidPriceHisResult> getSupplierBidPriceHisResultListByRound(String tenderId, String supplierId, int roundNo) {
		List<JsonObject> rows = withPrice(and(eq("tenderId", tenderId), opt("supplierId", supplierId), eq("bidPriceRound", roundNo)));
		if (rows.isEmpty() && roundNo == 0) {
			// The fallback applies only to round 0, and only when it has no history rows. Any
			// other empty round returns an empty list.
			rows = BidPriceResultService.joined(and(eq("tenderId", tenderId), opt("supplierId", supplierId)));
		}
		return STORE.toEntities(rows);
	}

	/**
	 * 投标人在该轮的报价（优先计入总价的报价项）；没有时为一个空的历史报价（报价为空）。
	 */
	public BidPriceHisResult getBidPriceHisResultByTenderId(String tenderId, String supplierId, int roundNo) {
		List<JsonObject> rows = withPrice(and(eq("tenderId", tenderId), eq("supplierId", supplierId), eq("bidPriceRound", roundNo)));
		for (JsonObject row : rows) {
			// Prefers the first row that joins the total or carries the total code, then the first
			// row of any kind, then an empty entity whose price is null, so callers never get
			// null.
			if (BidPriceService.isYes(str(row, "joinTotal")) || BidPriceService.TOTAL_CODE.equals(str(row, "bidPriceCode"))) {
				return STORE.toEntity(row);
			}
		}
		if (!rows.isEmpty()) {
			return STORE.toEntity(rows.get(0));
		}
		BidPriceHisResult empty = new BidPriceHisResult();
		empty.setTenderId(tenderId);
		empty.setSupplierId(supplierId);
		empty.setBidPriceRound(roundNo);
		return empty;
	}

	/** 各投标人已报价的最大轮次（轮次号的文本） */
	public Map<String, String> getSupplierMaxPriceRoundMap(String tenderId, String supplierId) {
		// The merge keeps the larger round for each supplier, and rows without bidPriceRound count
		// as round 0. For example, rows in rounds 0, 2 and 1 for one supplier give "2".
		Map<String, Integer> max = new HashMap<String, Integer>();
		for (JsonObject row : STORE.rows(and(eq("tenderId", tenderId), opt("supplierId", supplierId)))) {
			int round = JsonStore.num(row, "bidPriceRound", 0);
			max.merge(str(row, "supplierId"), round, Math::max);
		}
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, Integer> e : max.entrySet()) {
			result.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return result;
	}

	/** 保存从交易平台下载的再次报价，并记下报价文件、将该投标人本轮状态记为已报价（01） */
	public boolean saveSupplierReBidPriceHisResult(String tenderId, String supplierId, List<BidPriceHisResult> list, String roundId, String downUrl,
			String fileName) {
		return saveRound(tenderId, supplierId, list, roundId, downUrl, fileName);
	}

	/** 保存手工录入的再次报价，将该投标人本轮状态记为已报价（01），并更新其开标结果的报价 */
	public boolean saveUpateSupplierReBidPriceHisResult(String tenderId, String supplierId, List<BidPriceHisResult> list, String roundId) {
		return saveRound(tenderId, supplierId, list, roundId, null, null);
	}

	private static boolean saveRound(String tenderId, String supplierId, List<BidPriceHisResult> list, String roundId, String downUrl, String fileName) {
		if (tenderId == null || supplierId == null || list == null) {
			return false;
		}
		return JsonStore.tx(() -> {
			// An unknown roundId returns false before anything is written.
			BidPriceRound round = ReBidPriceRoundService.STORE.get(roundId);
			if (round == null) {
				return false;
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (BidPriceHisResult result : list) {
				JsonObject row = JsonStore.toRow(result);
				// The caller's id is dropped. The round number always comes from the stored round,
				// not from the submitted entities.
				row.remove("id");
				row.addProperty("tenderId", tenderId);
				row.addProperty("supplierId", supplierId);
				row.addProperty("bidPriceRound", round.getRoundNo());
				// A roundName or createTime supplied by the caller is kept. Only missing ones are
				// filled, from the round and from the current time.
				if (str(row, "roundName") == null) {
					JsonStore.set(row, "roundName", round.getRoundName());
				}
				if (str(row, "createTime") == null) {
					row.addProperty("createTime", JsonStore.now());
				}
				rows.add(row);
			}
			// Replacing by tender, supplier and round makes a re-save overwrite that round rather
			// than add to it.
			JsonStore.raw("BidPriceHisResult").replace(and(eq("tenderId", tenderId), eq("supplierId", supplierId), eq("bidPriceRound", round.getRoundNo())),
					rows);
			// Downloaded bids pass the file URL and name; manual entry passes null for both.
			BidPriceRoundStatusService.saveStatus(roundId, supplierId, "01", downUrl, fileName);
			applyLatestPrices(tenderId, supplierId, rows);
			return true;
		});
	}

	/** 最新一轮的报价成为当前报价：更新报价结果，计入总价的报价项同时更新开标结果的报价与评标价 */
	private static void applyLatestPrices(String tenderId, String supplierId, List<JsonObject> rows) {
		Map<String, JsonObject> prices = new HashMap<String, JsonObject>();
		for (JsonObject price : BidPriceService.STORE.rows(eq("tenderId", tenderId))) {
			prices.put(str(price, "id"), price);
		}
		for (JsonObject row : rows) {
			String bidPriceId = str(row, "bidPriceId");
			JsonObject price = prices.get(bidPriceId);
			final JsonObject his = row;
			// Each history row updates the current result with the same bidPriceId.
			// evaluationPrice is copied when present; otherwise bidPrice stands in for it. For
			// example, bidPrice 100 with no evaluationPrice sets both result fields to 100.
			BidPriceResultService.STORE.modify(and(eq("tenderId", tenderId), eq("supplierId", supplierId), eq("bidPriceId", bidPriceId)), result -> {
				copy(his, "bidPrice", result, "bidPrice");
				copy(his, str(his, "evaluationPrice") != null ? "evaluationPrice" : "bidPrice", result, "evaluationPrice");
			});
			// Rows whose bidPriceId is not one of this tender's BidPrice rows never touch the
			// opening result. If several rows are total items, the last one processed sets the
			// opening prices.
			boolean total = price != null && (BidPriceService.isYes(str(price, "joinTotal")) || BidPriceService.TOTAL_CODE.equals(str(price, "bidPriceCode")));
			if (total) {
				JsonStore.raw("SupplierOpeningResult").modify(and(eq("tenderId", tenderId), eq("supplierId", supplierId)), opening -> {
					copy(his, "bidPrice", opening, "bidPrice");
					copy(his, str(his, "evaluationPrice") != null ? "evaluationPrice" : "bidPrice", opening, "evaluationPrice");
				});
			}
		}
	}

	private static void copy(JsonObject from, String fromKey, JsonObject to, String toKey) {
		JsonStore.set(to, toKey, from.get(fromKey));
	}

	/** 投标人在 roundNo 之前最近一轮的历史报价行 */
	static List<JsonObject> latestRows(String tenderId, String supplierId, int roundNo) {
		// The -1 marks that no earlier round was found. Only rounds strictly below roundNo count:
		// with rounds 0, 1 and 3 and roundNo 3, the result is round 1's rows, and with roundNo 0
		// it is empty.
		int latest = -1;
		for (JsonObject row : STORE.rows(and(eq("tenderId", tenderId), eq("supplierId", supplierId)))) {
			int round = JsonStore.num(row, "bidPriceRound", 0);
			if (round < roundNo && round > latest) {
				latest = round;
			}
		}
		if (latest < 0) {
			return new ArrayList<JsonObject>();
		}
		return STORE.rows(and(eq("tenderId", tenderId), eq("supplierId", supplierId), eq("bidPriceRound", latest)));
	}

	/** 历史报价行补上报价项的列 */
	private static List<JsonObject> withPrice(java.util.function.Predicate<JsonObject> where) {
		List<JsonObject> rows = STORE.rows(where);
		Map<String, JsonObject> prices = new HashMap<String, JsonObject>();
		// Loads every BidPrice row, not just one tender's, because the rows being filled may come
		// from any tender matched by where.
		for (JsonObject price : BidPriceService.STORE.rows(null)) {
			prices.put(str(price, "id"), price);
		}
		for (JsonObject row : rows) {
			JsonObject price = prices.get(str(row, "bidPriceId"));
			if (price != null) {
				for (String column : BidPriceResultService.PRICE_COLUMNS) {
					// Values already on the history row win, and only absent columns are copied.
					// The deepCopy keeps the returned rows from sharing elements with the BidPrice
					// row.
					if (str(row, column) == null && price.get(column) != null) {
						row.add(column, price.get(column).deepCopy());
					}
				}
			}
		}
		return rows;
	}
}
