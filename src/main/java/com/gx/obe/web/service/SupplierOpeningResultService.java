/*
 * Reads suppliers' bid opening results for a tender from the JSON-backed store: filtered by
 * opening status, all of them, or the row for one supplier.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;

import java.util.List;

import com.gx.obe.web.entity.SupplierOpeningResult;

/**
 * 投标人开标（唱标）结果（SupplierOpeningResult.json，每个投标人一行）
 */
public class SupplierOpeningResultService {

	private static final JsonStore<SupplierOpeningResult> STORE = JsonStore.of(SupplierOpeningResult.class);

	/** 开标状态为 bidOpeningStatus 的结果（01 为开标成功） */
	public List<SupplierOpeningResult> getSupplierOpeningResultListByTenderIdAndBidOpeningStatus(String tenderId, String bidOpeningStatus) {
		// Status is matched as a plain value, so passing '01' returns the successful openings.
		return STORE.list(and(eq("tenderId", tenderId), eq("bidOpeningStatus", bidOpeningStatus)));
	}

	/** 项目全部开标结果 */
	public List<SupplierOpeningResult> getSupplierOpeningResultList(String tenderId) {
		return STORE.list(eq("tenderId", tenderId));
	}

	/** 投标人的开标结果，没有时为 null */
	public SupplierOpeningResult getSupplierOpeningResult(String tenderId, String supplierId) {
		// Returns the first match, so if a supplier has several rows only one of them is returned.
		return STORE.first(and(eq("tenderId", tenderId), eq("supplierId", supplierId)));
	}
}
