/*
 * Returns the quota sub-items of one bill item, matched on billId, as a flat list in numeric
 * sortNo order.
 */
package com.gx.obe.web.service.boq;

import static com.gx.obe.web.service.JsonStore.eq;

import java.util.List;

import com.gx.obe.web.entity.boq.QuotaItem;
import com.gx.obe.web.service.JsonStore;

/**
 * 清单项的定额子目（QuotaItem.json：billId=BillTable.id…）
 */
public class QuotaItemService {

	private static final JsonStore<QuotaItem> STORE = JsonStore.of(QuotaItem.class);

	/** 清单项的定额子目 */
	public List<QuotaItem> getBillQuotaItemList(String billId) {
		return STORE.list(eq("billId", billId), JsonStore.byNum("sortNo"));
	}
}
