/*
 * Lists a tender's edited price results from the EditPriceItemResult table, in file order,
 * converted to entity copies.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.eq;

import java.util.List;

import com.gx.obe.business.entity.EditPriceItemResult;

/**
 * 修正报价结果（EditPriceItemResult.json：tenderId、supplierId、editPriceItemId、editPrice、editReason）
 */
public class EditPriceItemResultService {

	static final JsonStore<EditPriceItemResult> STORE = JsonStore.of(EditPriceItemResult.class);

	/** 项目的修正报价结果 */
	public List<EditPriceItemResult> getEditPriceItemResultList(String tenderId) {
		return STORE.list(eq("tenderId", tenderId));
	}
}
