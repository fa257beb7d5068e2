/*
 * Returns a supplier's rate rows in sortNo order, narrowed by BoqSupport.ofSupplier and then by
 * projectId and rateType through opt.
 */
package com.gx.obe.web.service.boq;

import static com.gx.obe.web.service.JsonStore.opt;

import java.util.List;

import com.gx.obe.web.entity.boq.RatesTable;
import com.gx.obe.web.service.JsonStore;

/**
 * 费率表（RatesTable.json：projectId、rateType=00 规费税金/01 安全文明施工费…）
 */
public class RatesTableService {

	private static final JsonStore<RatesTable> STORE = JsonStore.of(RatesTable.class);

	/** 投标人的某类费率（projectId 为 null 时全部单位工程） */
	public List<RatesTable> getRatesTableList(String tenderId, String supplierId, String projectId, String rateType) {
		// The supplier's project ids are looked up once per call, while the predicate is being
		// built.
		return STORE.list(BoqSupport.ofSupplier(tenderId, supplierId).and(opt("projectId", projectId)).and(opt("rateType", rateType)),
				JsonStore.byNum("sortNo"));
	}
}
