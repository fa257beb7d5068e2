/*
 * Reads structured bid-document rows for one supplier under one evaluation factor, and saves or
 * partly updates those rows in the JSON-backed store.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;

import java.util.List;

import com.gx.obe.web.entity.Struct;

/**
 * 投标文件结构化数据（Struct.json：tenderId、supplierId、factorId、structType、structState…）
 */
public class StructService {

	private static final JsonStore<Struct> STORE = JsonStore.of(Struct.class);

	/** 投标人在某评审因素下的结构化数据 */
	public List<Struct> getStructBySupplierIdAndFactorIdList(String tenderId, String supplierId, String factorId) {
		// All three ids must match, and results are ordered numerically by sortNo.
		return STORE.list(and(eq("tenderId", tenderId), eq("supplierId", supplierId), eq("factorId", factorId)), JsonStore.byNum("sortNo"));
	}

	/** 批量保存（新增或按 id 整行更新） */
	public void batchSave(List<Struct> list) {
		if (list == null) {
			return;
		}
		// Null entries are skipped and each remaining item goes through save. The lambda returns
		// null because there is no result to report.
		JsonStore.tx(() -> {
			for (Struct struct : list) {
				if (struct != null) {
					STORE.save(struct);
				}
			}
			return null;
		});
	}

	/** 只更新指定属性 */
	public void updateAssignProperty(Struct struct, String[] props) {
		STORE.update(struct, props);
	}
}
