/*
 * Reads per-step summary results for suppliers: either every supplier in one step, ordered by
 * sortNo, or one supplier across all steps.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;

import java.util.List;

import com.gx.obe.business.entity.SupplierEvaluationStep;

/**
 * 投标人在各评审环节的汇总结果（SupplierEvaluationStep.json，每个投标人×环节一行，环节全部专家提交后写入）
 */
public class SupplierEvaluationStepService {

	static final JsonStore<SupplierEvaluationStep> STORE = JsonStore.of(SupplierEvaluationStep.class);

	/** 环节的汇总结果，按排名 */
	public List<SupplierEvaluationStep> getSupplierEvaluationStepByTenderIdAndStepId(String tenderId, String stepId) {
		return STORE.list(and(eq("tenderId", tenderId), eq("stepId", stepId)), JsonStore.byNum("sortNo"));
	}

	/** 投标人在各环节的汇总结果 */
	public List<SupplierEvaluationStep> getSupplierEvaluationStepByTenderIdAndSupplierId(String tenderId, String supplierId) {
		// No sort is passed here, so rows come back in the store's own order.
		return STORE.list(and(eq("tenderId", tenderId), eq("supplierId", supplierId)));
	}
}
