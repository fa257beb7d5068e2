/*
 * Lists a tender's supplier bid bonds and saves downloaded ones in the JSON-backed store, matching
 * existing rows by tender and supplier.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.eq;

import java.util.List;

import com.gx.obe.web.entity.SupplierBidBond;

/**
 * 投标保证金（SupplierBidBond.json，每个投标人一行）
 */
public class SupplierBidBondService {

	private static final JsonStore<SupplierBidBond> STORE = JsonStore.of(SupplierBidBond.class);

	/** 项目的投标保证金 */
	public List<SupplierBidBond> getSupplierBondByTenderId(String tenderId) {
		return STORE.list(eq("tenderId", tenderId));
	}

	/**
	 * 保存下载的保证金：同一投标人已有的行整行更新，其余新增。
	 *
	 * @return 有保存的行时为 true
	 */
	public boolean batchSaveSupplierBidBond(List<SupplierBidBond> list) {
		// A null or empty list returns false without entering tx.
		if (list == null || list.isEmpty()) {
			return false;
		}
		return JsonStore.tx(() -> {
			int count = 0;
			for (SupplierBidBond bond : list) {
				// props is null and the match keys are tenderId and supplierId. A non-null upsert
				// result counts as saved, so a count of 0 returns false.
				if (bond != null && STORE.upsert(bond, null, new String[] { "tenderId", "supplierId" }) != null) {
					count++;
				}
			}
			return count > 0;
		});
	}
}
