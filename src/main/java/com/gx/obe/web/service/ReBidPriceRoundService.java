package com.gx.obe.web.service;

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

	/** 最大轮次号，没有时为 0 */
	public int getMaxRound(String tenderId) {
		int max = 0;
		for (JsonObject row : STORE.rows(eq("tenderId", tenderId))) {
			max = Math.max(max, JsonStore.num(row, "roundNo", 0));
		}
		return max;
	}

	/**
	 * 保存交易平台上发起的新一轮报价及被邀请的投标人（invited）。stepSuppliers 为环节的全部投标人，
	 * 本地只记被邀请的投标人。
	 */
	public void insertNewBidpriceRound(BidPriceRound bidPriceRound, String tenderId, List<Supplier> invited, List<Supplier> stepSuppliers) {
		saveRound(bidPriceRound, tenderId, invited);
	}

	/** 保存本地发起的新一轮报价及参加的投标人 */
	public boolean insertNewLocalBidpriceRound(BidPriceRound bidPriceRound, String tenderId, List<Supplier> suppliers) {
		return saveRound(bidPriceRound, tenderId, suppliers);
	}

	/** 结束本轮：保存状态、意见与结束时间（未设时为当前时间） */
	public boolean completeCurrentRound(BidPriceRound bidPriceRound) {
		if (bidPriceRound == null) {
			return false;
		}
		if (bidPriceRound.getRoundEndTime() == null) {
			bidPriceRound.setRoundEndTime(new Date());
		}
		return STORE.update(bidPriceRound, "roundStatus", "roundOpinion", "roundEndTime");
	}

	private static boolean saveRound(BidPriceRound bidPriceRound, String tenderId, List<Supplier> suppliers) {
		if (bidPriceRound == null || tenderId == null) {
			return false;
		}
		return JsonStore.tx(() -> {
			bidPriceRound.setTenderId(tenderId);
			BidPriceRound saved = STORE.save(bidPriceRound, "tenderId", tenderId);
			List<JsonObject> links = new ArrayList<JsonObject>();
			if (suppliers != null) {
				for (Supplier supplier : suppliers) {
					JsonObject link = new JsonObject();
					link.addProperty("roundId", saved.getId());
					link.addProperty("tenderId", tenderId);
					link.addProperty("supplierId", supplier.getId());
					links.add(link);
				}
			}
			LINKS.replace(eq("roundId", saved.getId()), links);
			return true;
		});
	}

	/** 被邀请参加该轮的投标人 id */
	static List<String> invitedSupplierIds(String roundId) {
		List<String> ids = new ArrayList<String>();
		for (JsonObject link : LINKS.rows(eq("roundId", roundId))) {
			ids.add(str(link, "supplierId"));
		}
		return ids;
	}
}
