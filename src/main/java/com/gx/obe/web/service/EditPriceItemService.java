/*
 * Lists a tender's edit price items from the EditPriceItem table, ordered by numeric sortNo,
 * unnumbered ones last.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.eq;

import java.util.List;

import com.gx.obe.business.entity.EditPriceItem;

/**
 * 修正报价项（EditPriceItem.json，按 tenderId，sortNo 排序）
 */
public class EditPriceItemService {

	private static final JsonStore<EditPriceItem> STORE = JsonStore.of(EditPriceItem.class);

	/** 项目的修正报价项 */
	public List<EditPriceItem> getEditPriceItemList(String tenderId) {
		return STORE.list(eq("tenderId", tenderId), JsonStore.byNum("sortNo"));
	}
}
