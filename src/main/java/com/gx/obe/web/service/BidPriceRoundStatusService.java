/*
 * Tracks whether each invited bidder has priced a re-pricing round, one row per roundId and
 * supplierId, where status 01 means priced. Invited bidders come from
 * ReBidPriceRoundService.invitedSupplierIds. Completeness checks count rows matching round,
 * supplier and 01. saveStatus is the write path used here: an upsert keyed on that pair.
 * Multi-step checks run in JsonStore.tx so they see one state under the global lock; nested calls
 * only deepen the transaction and write once at the outermost end.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.str;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.web.entity.price.BidPriceRoundStatus;

/**
 * 投标人在各报价轮次的报价状态（BidPriceRoundStatus.json：roundId、supplierId、status=01 已报价、报价文件）
 */
public class BidPriceRoundStatusService {

	/**
	 * saveStatus writes through a raw handle with the same table name, so both share one cached
	 * row list.
	 */
	private static final JsonStore<BidPriceRoundStatus> STORE = JsonStore.of(BidPriceRoundStatus.class);

	/** 被邀请的投标人都已报价（01）；没有邀请的投标人时为 false */
	public static boolean isCompletePrice(String roundId) {
		return JsonStore.tx(() -> {
			List<String> invited = ReBidPriceRoundService.invitedSupplierIds(roundId);
			// A round with no invited bidders never counts as complete.
			if (invited.isEmpty()) {
				return false;
			}
			for (String supplierId : invited) {
				if (!isCompletePriceBySupplierId(roundId, supplierId)) {
					return false;
				}
			}
			return true;
		});
	}

	/** 投标人在该轮已报价 */
	public boolean isCompletePriceBySupplier(String roundId, String supplierId) {
		return isCompletePriceBySupplierId(roundId, supplierId);
	}

	static boolean isCompletePriceBySupplierId(String roundId, String supplierId) {
		// Counting means duplicate rows for the pair still read as priced if any has 01.
		return STORE.count(and(eq("roundId", roundId), eq("supplierId", supplierId), eq("status", "01"))) > 0;
	}

	/** 被邀请投标人 → 报价状态（未报价时为 null） */
	public Map<String, String> getSupplierBidPriceRoundStatus(String roundId) {
		return JsonStore.tx(() -> {
			Map<String, String> map = new LinkedHashMap<String, String>();
			for (String supplierId : ReBidPriceRoundService.invitedSupplierIds(roundId)) {
				// Seeding invited bidders with null first keeps unpriced ones present, in
				// invitation order.
				map.put(supplierId, null);
			}
			for (JsonObject row : STORE.rows(eq("roundId", roundId))) {
				// Status rows for suppliers not on the invited list are appended too.
				map.put(str(row, "supplierId"), str(row, "status"));
			}
			return map;
		});
	}

	/** 项目最近一轮（轮次号最大）各投标人的报价状态；还没有再次报价时为空（原始报价已完成） */
	public Map<String, String> getBidPriceRoundComplateStatus(String tenderId) {
		List<BidPriceRound> rounds = ReBidPriceRoundService.STORE.list(eq("tenderId", tenderId));
		BidPriceRound latest = rounds.stream().max(Comparator.comparingInt(BidPriceRound::getRoundNo)).orElse(null);
		// A tender with no rounds yields an empty map.
		return latest == null ? new LinkedHashMap<String, String>() : getSupplierBidPriceRoundStatus(latest.getId());
	}

	/** 投标人在该轮的报价状态，没有时为 null */
	public BidPriceRoundStatus getBidPriceRoundStatus(String roundId, String supplierId) {
		return STORE.first(and(eq("roundId", roundId), eq("supplierId", supplierId)));
	}

	/** 该轮尚未报价的被邀请投标人数 */
	public int getNotCompletePriceNumber(String roundId) {
		return JsonStore.tx(() -> {
			int count = 0;
			for (String supplierId : ReBidPriceRoundService.invitedSupplierIds(roundId)) {
				if (!isCompletePriceBySupplierId(roundId, supplierId)) {
					count++;
				}
			}
			return count;
		});
	}

	/** 将该轮所有被邀请投标人的状态设为 status */
	public void updateCompletePriceStatus(String roundId, String status) {
		JsonStore.tx(() -> {
			for (String supplierId : ReBidPriceRoundService.invitedSupplierIds(roundId)) {
				// Status only; file columns already stored are kept.
				saveStatus(roundId, supplierId, status, null, null);
			}
			return null;
		});
	}

	/** 手工录入报价后：被邀请投标人都已报价时将轮次状态记为 01 */
	public void updatRoundStatus(BidPriceRound bidPriceRound) {
		if (bidPriceRound == null || bidPriceRound.getId() == null) {
			return;
		}
		JsonStore.tx(() -> {
			// isCompletePrice opens a nested tx, which just raises the depth, so the update below
			// is written once at the end.
			if (isCompletePrice(bidPriceRound.getId())) {
				bidPriceRound.setRoundStatus("01");
				// Only roundStatus is written. An incomplete round is left unchanged, not reset.
				ReBidPriceRoundService.STORE.update(bidPriceRound, "roundStatus");
			}
			return null;
		});
	}

	/** 写入（或更新）投标人本轮状态；文件地址、文件名为 null 时保留原值 */
	static void saveStatus(String roundId, String supplierId, String status, String fileUrl, String fileName) {
		// Built as a raw row so only the supplied columns take part in the upsert.
		JsonObject row = new JsonObject();
		row.addProperty("roundId", roundId);
		row.addProperty("supplierId", supplierId);
		row.addProperty("status", status);
		if (fileUrl != null) {
			row.addProperty("bidPriceFileUrl", fileUrl);
		}
		if (fileName != null) {
			row.addProperty("bidPriceFileName", fileName);
		}
		// Keyed on roundId + supplierId: an existing row keeps its id and gets only the listed
		// columns; otherwise a new row with a UUID is added.
		JsonStore.raw("BidPriceRoundStatus").upsert(row, fileUrl == null && fileName == null ? new String[] { "status" }
				: new String[] { "status", "bidPriceFileUrl", "bidPriceFileName" }, new String[] { "roundId", "supplierId" });
	}
}
