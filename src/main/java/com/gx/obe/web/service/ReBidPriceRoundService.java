/*
 * Stores re-bid price rounds for a tender in a round store, and the suppliers invited to each
 * round in a separate link store of roundId, tenderId and supplierId. Both public insert methods
 * go through saveRound. When a tender's first re-bid round is saved, saveRound first writes the
 * opening prices as round 1. Seeding copies each supplier's latest price rows, or opening results,
 * into the history store under the new round number. completeCurrentRound closes a round, and
 * other services read LINKS and invitedSupplierIds.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.str;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonObject;
import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.web.entity.Supplier;

/**
 * 再次报价轮次（BidPriceRound.json）及被邀请的投标人（关联表 BidPriceRoundSupplier.json：roundId、tenderId、supplierId）
 */
public class ReBidPriceRoundService {

	static final JsonStore<BidPriceRound> STORE = JsonStore.of(BidPriceRound.class);

	/** 轮次 ↔ 投标人 */
	static final JsonStore<JsonObject> LINKS = JsonStore.raw("BidPriceRoundSupplier");

	/** 项目的报价轮次，按轮次号 */
	public List<BidPriceRound> getBidPriceRoundList(String tenderId) {
		return STORE.list(eq("tenderId", tenderId), JsonStore.byNum("roundNo"));
	}

	/** 最大轮次号；还没有再次报价时为 1（开标的原始报价是第 1 轮） */
	public int getMaxRound(String tenderId) {
		// Starts at 1, so a tender with no saved rounds reports round 1. Rows with rounds 2 and 3
		// give 3, and a missing roundNo reads as 0, so it never wins.
		int max = 1;
		for (JsonObject row : STORE.rows(eq("tenderId", tenderId))) {
			max = Math.max(max, JsonStore.num(row, "roundNo", 0));
		}
		return max;
	}

	/**
	 * 保存交易平台上发起的新一轮报价及被邀请的投标人（invited）。stepSuppliers 为环节的全部投标人：
	 * 第一次再次报价时，连同原始报价（第 1 轮）一起记下。本轮的报价由交易平台下载后保存。
	 */
	public void insertNewBidpriceRound(BidPriceRound bidPriceRound, String tenderId, List<Supplier> invited, List<Supplier> stepSuppliers) {
		// seed is false here, so only the round and its links are written, and no price rows are
		// created for this round.
		saveRound(bidPriceRound, tenderId, invited, stepSuppliers, false);
	}

	/** 保存本地发起的新一轮报价及参加的投标人，并为其列出待录入的报价项（报价为空） */
	public boolean insertNewLocalBidpriceRound(BidPriceRound bidPriceRound, String tenderId, List<Supplier> suppliers) {
		// The same list serves as both the invited set and the full set, so a round-1 record, if
		// one is needed, covers exactly these suppliers.
		return saveRound(bidPriceRound, tenderId, suppliers, suppliers, true);
	}

	/** 结束本轮：保存状态、意见与结束时间（未设时为当前时间） */
	public boolean completeCurrentRound(BidPriceRound bidPriceRound) {
		if (bidPriceRound == null) {
			return false;
		}
		// Fills the end time only when the caller left it empty, so an explicit time is kept.
		if (bidPriceRound.getRoundEndTime() == null) {
			bidPriceRound.setRoundEndTime(new Date());
		}
		return STORE.update(bidPriceRound, "roundStatus", "roundOpinion", "roundEndTime");
	}

	/**
	 * 保存一轮报价。项目还没有记下的轮次而新一轮不是第 1 轮时，先记下原始报价（第 1 轮，all 全部已报价，
	 * 历史报价取自开标的报价结果）。seed 时为被邀请的投标人列出本轮待录入的报价项。
	 */
	private static boolean saveRound(BidPriceRound bidPriceRound, String tenderId, List<Supplier> suppliers, List<Supplier> all, boolean seed) {
		if (bidPriceRound == null || tenderId == null) {
			return false;
		}
		return JsonStore.tx(() -> {
			// Example: saving round 2 for a tender with no stored rounds first writes round 1 for
			// all suppliers, with their prices copied, and then round 2. A round numbered 1, or a
			// tender that already has rounds, skips this step.
			if (bidPriceRound.getRoundNo() > 1 && STORE.count(eq("tenderId", tenderId)) == 0) {
				BidPriceRound original = new BidPriceRound();
				original.setRoundNo(1);
				original.setRoundName("原始报价");
				original.setRoundStatus("01");
				// Status '01' makes seedRows keep prices. The recursion cannot nest again, because
				// this round is numbered 1.
				saveRound(original, tenderId, all, null, true);
				for (Supplier supplier : all == null ? new ArrayList<Supplier>() : all) {
					// Reads the id that the recursive save wrote back into original, so this loop
					// must run after that call.
					BidPriceRoundStatusService.saveStatus(original.getId(), supplier.getId(), "01", null, null);
				}
			}
			bidPriceRound.setTenderId(tenderId);
			BidPriceRound saved = STORE.save(bidPriceRound, "tenderId", tenderId);
			// Writes the stored id back into the caller's object, which the status loop above
			// depends on.
			bidPriceRound.setId(saved.getId());
			List<JsonObject> links = new ArrayList<JsonObject>();
			if (suppliers != null) {
				for (Supplier supplier : suppliers) {
					JsonObject link = new JsonObject();
					link.addProperty("roundId", saved.getId());
					link.addProperty("tenderId", tenderId);
					link.addProperty("supplierId", supplier.getId());
					links.add(link);
					if (seed) {
						// empty is true for any round status other than '01', including null, so
						// those rounds get blank price fields to be filled in.
						seedRows(tenderId, supplier.getId(), saved, bidPriceRound.getRoundStatus() == null || !"01".equals(bidPriceRound.getRoundStatus()));
					}
				}
			}
			// Runs even when there are no suppliers, in which case an empty list is passed for
			// this round id.
			LINKS.replace(eq("roundId", saved.getId()), links);
			return true;
		});
	}

	/** 投标人本轮的报价项：复制上一轮（没有时为开标的报价结果）；empty 时报价留空待录入 */
	private static void seedRows(String tenderId, String supplierId, BidPriceRound round, boolean empty) {
		// The current round number is passed to latestRows. If it returns nothing, the supplier's
		// opening price results are used instead.
		List<JsonObject> previous = BidPriceHisResultService.latestRows(tenderId, supplierId, round.getRoundNo());
		if (previous.isEmpty()) {
			previous = BidPriceResultService.STORE.rows(and(eq("tenderId", tenderId), eq("supplierId", supplierId)));
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject row : previous) {
			JsonObject copy = row.deepCopy();
			// Drops the source row's id so the copy does not carry it into the history store.
			copy.remove("id");
			copy.addProperty("bidPriceRound", round.getRoundNo());
			JsonStore.set(copy, "roundName", round.getRoundName());
			if (empty) {
				for (String price : new String[] { "bidPrice", "finalBidPrice", "evaluationPrice", "priceContent" }) {
					copy.remove(price);
				}
			}
			rows.add(copy);
		}
		// The match covers tender, supplier and round number, so the replace targets only this
		// supplier's rows for this round.
		BidPriceHisResultService.STORE.replace(and(eq("tenderId", tenderId), eq("supplierId", supplierId), eq("bidPriceRound", round.getRoundNo())), rows);
	}

	/** 被邀请参加该轮的投标人 id */
	static List<String> invitedSupplierIds(String roundId) {
		// Order follows the link rows, and repeated links are not collapsed.
		List<String> ids = new ArrayList<String>();
		for (JsonObject link : LINKS.rows(eq("roundId", roundId))) {
			ids.add(str(link, "supplierId"));
		}
		return ids;
	}
}
