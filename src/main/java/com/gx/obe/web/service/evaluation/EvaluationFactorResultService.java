/*
 * Stores and reads two kinds of expert scores. Per-factor results are kept in the
 * EvaluationFactorResult store, keyed by ids, and are read either as entities or as lists of
 * scores per expert. Name-keyed scores are kept in the raw SupplierFactorScore store. Saving
 * upserts one row per supplier name and factor name inside a transaction, and reading turns the
 * rows back into maps with upper-case keys.
 */
package com.gx.obe.web.service.evaluation;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.opt;
import static com.gx.obe.web.service.JsonStore.str;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.service.JsonStore;

/**
 * 专家对投标人各评审因素的结果（EvaluationFactorResult.json：tenderId、stepId、userId、supplierId、factorId…），
 * 以及按投标人名称、因素名称记的分数（SupplierFactorScore.json：tenderId=上级项目、groupCode、userId、
 * supplierName、factorName、evaluationScore，供导入历史评分）。
 */
public class EvaluationFactorResultService {

	/** 评审因素结果表 */
	public static final JsonStore<EvaluationFactorResult> STORE = JsonStore.of(EvaluationFactorResult.class);

	/**
	 * Raw JSON rows with no entity class; the column names are the lower-camel keys that
	 * saveEvaluationResultBySupplier writes.
	 */
	private static final JsonStore<JsonObject> BY_NAME = JsonStore.raw("SupplierFactorScore");

	/** 专家的评审因素结果（stepId、supplierId 为 null 时不按其过滤） */
	public List<EvaluationFactorResult> getExpertEvaluationFactorResult(String tenderId, String stepId, String userId, String supplierId) {
		// tenderId is always matched through eq, unlike the three opt filters.
		return STORE.list(and(eq("tenderId", tenderId), opt("stepId", stepId), opt("userId", userId), opt("supplierId", supplierId)));
	}

	/** 环节所有专家的评审因素结果（userId 不为 null 时只取该专家） */
	public List<EvaluationFactorResult> getEvaluationFactorResultList(String tenderId, String stepId, String userId) {
		return STORE.list(and(eq("tenderId", tenderId), eq("stepId", stepId), opt("userId", userId)));
	}

	/** 每位专家对投标人某因素的得分 */
	public List<BigDecimal> getEvaluationScoreList(String tenderId, String stepId, String supplierId, String factorId) {
		return scores(tenderId, stepId, supplierId, factorId, null);
	}

	/** 除 userId 外每位专家对投标人某因素的得分 */
	public List<BigDecimal> getEvaluationScoreListNotUserId(String tenderId, String stepId, String supplierId, String factorId, String userId) {
		return scores(tenderId, stepId, supplierId, factorId, userId);
	}

	private static List<BigDecimal> scores(String tenderId, String stepId, String supplierId, String factorId, String exceptUserId) {
		List<BigDecimal> list = new ArrayList<BigDecimal>();
		// All four ids must match through eq; the extra predicate excludes one expert only when
		// exceptUserId is non-null, so both public score methods share this query.
		for (JsonObject row : STORE.rows(and(eq("tenderId", tenderId), eq("stepId", stepId), eq("supplierId", supplierId), eq("factorId", factorId),
				row -> exceptUserId == null || !exceptUserId.equals(str(row, "userId"))))) {
			// The list holds one entry per matching expert row, in store order, read through
			// JsonStore.dec.
			list.add(JsonStore.dec(row, "evaluationScore"));
		}
		return list;
	}

	/**
	 * 按投标人名称、因素名称保存专家的评分（行的键 SUPPLIER_NAME、FACTOR_NAME、EVALUATION_SCORE），
	 * 同一投标人与因素的原有分数被替换。
	 */
	public void saveEvaluationResultBySupplier(String parentTenderId, String groupCode, String userId, List<Map<String, Object>> list) {
		// A null list writes nothing; an empty list runs the transaction but writes no rows.
		if (list == null) {
			return;
		}
		// All upserts of one call run inside a single JsonStore.tx call.
		JsonStore.tx(() -> {
			for (Map<String, Object> item : list) {
				JsonObject row = new JsonObject();
				JsonStore.set(row, "tenderId", parentTenderId);
				JsonStore.set(row, "groupCode", groupCode);
				JsonStore.set(row, "userId", userId);
				// Non-null names pass through String.valueOf, so a numeric name is stored as its
				// text form.
				JsonStore.set(row, "supplierName", item.get("SUPPLIER_NAME") == null ? null : String.valueOf(item.get("SUPPLIER_NAME")));
				JsonStore.set(row, "factorName", item.get("FACTOR_NAME") == null ? null : String.valueOf(item.get("FACTOR_NAME")));
				Object score = item.get("EVALUATION_SCORE");
				// The score goes through its string form into BigDecimal, so a Double 85.5 becomes
				// 85.5; non-numeric text throws NumberFormatException and stops the loop.
				JsonStore.set(row, "evaluationScore", score == null ? null : new BigDecimal(String.valueOf(score)));
				// The last array lists the key columns: a row with the same project, group,
				// expert, supplier name and factor name has only evaluationScore rewritten.
				BY_NAME.upsert(row, new String[] { "evaluationScore" }, new String[] { "tenderId", "groupCode", "userId", "supplierName", "factorName" });
			}
			return null;
		});
	}

	/** 读出按名称保存的评分：每行 SUPPLIER_NAME、FACTOR_NAME、EVALUATION_SCORE（BigDecimal） */
	public List<Map<String, Object>> getSupplierEvaluationFactorResult(String parentTenderId, String groupCode, String userId, String supplierName) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The project, group and expert filters are optional, but supplierName always goes through
		// eq.
		for (JsonObject row : BY_NAME.rows(and(opt("tenderId", parentTenderId), opt("groupCode", groupCode), opt("userId", userId),
				eq("supplierName", supplierName)))) {
			// LinkedHashMap keeps the key order SUPPLIER_NAME, FACTOR_NAME, EVALUATION_SCORE, the
			// same keys that saveEvaluationResultBySupplier reads.
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("SUPPLIER_NAME", str(row, "supplierName"));
			item.put("FACTOR_NAME", str(row, "factorName"));
			item.put("EVALUATION_SCORE", JsonStore.dec(row, "evaluationScore"));
			list.add(item);
		}
		return list;
	}
}
