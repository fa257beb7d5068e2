/*
 * Lists suppliers' self-assessment rows for a tender and saves them per evaluation factor,
 * upserting by tender, supplier and factor code.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.eq;

import java.util.List;

import com.gx.obe.business.entity.SupplierEvaluationFactor;

/**
 * 投标人对评审因素的自评意见与响应（SupplierEvaluationFactor.json，按 tenderId、supplierId、factorCode）
 */
public class SupplierEvaluationFactorService {

	private static final JsonStore<SupplierEvaluationFactor> STORE = JsonStore.of(SupplierEvaluationFactor.class);

	/**
	 * Match keys for upsert, so there is one row per tender, supplier and factorCode.
	 */
	private static final String[] KEYS = { "tenderId", "supplierId", "factorCode" };

	/** 项目的全部行 */
	public List<SupplierEvaluationFactor> getEntityListByTenderId(String tenderId) {
		return STORE.list(eq("tenderId", tenderId));
	}

	/**
	 * 批量保存：已存在（按 id，或按投标人与因素编码）的行只更新 props（为空时全部属性），其余新增。
	 *
	 * @return 保存的行数
	 */
	public int batchSaveOrUpdate(List<SupplierEvaluationFactor> list, String[] props) {
		// A null list saves nothing and returns 0. An empty list also returns 0, through the loop.
		if (list == null) {
			return 0;
		}
		return JsonStore.tx(() -> {
			int count = 0;
			for (SupplierEvaluationFactor factor : list) {
				// Null entries are skipped and only non-null upsert results are counted, so the
				// return value can be smaller than the list size.
				if (factor != null && STORE.upsert(factor, props, KEYS) != null) {
					count++;
				}
			}
			return count;
		});
	}

	/** 新增 */
	public void insert(SupplierEvaluationFactor supplierEvaluationFactor) {
		// Unlike batchSaveOrUpdate, no KEYS are passed here.
		STORE.insert(supplierEvaluationFactor);
	}

	/** 只更新指定属性 */
	public void updateAssignProperty(SupplierEvaluationFactor supplierEvaluationFactor, String[] props) {
		STORE.update(supplierEvaluationFactor, props);
	}
}
