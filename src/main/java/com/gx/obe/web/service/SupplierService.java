/*
 * Builds supplier lists for a tender from the supplier store and attaches each supplier's opening
 * result in join. openedRows decides which suppliers count as opened. failedBefore and
 * isFilterStep remove suppliers marked '02' in earlier completed filtering steps. Round
 * invitations are read from the link store of ReBidPriceRoundService. Every returned list passes
 * through join, so opening results are always set, or null where none exists.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.str;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;

/**
 * 投标人（Supplier.json）。返回的投标人带有其开标结果（supplierOpeningResult）。
 */
public class SupplierService {

	private static final JsonStore<Supplier> STORE = JsonStore.of(Supplier.class);

	/**
	 * 参与该评审环节的投标人：开标成功（开标状态 01；项目没有任何开标结果时为全部投标人），
	 * 去掉在此前已完成的、会淘汰的环节中结论为不合格（02）的投标人；按 sortNo 排序。
	 */
	public List<Supplier> getEvaluationStepSupplierList(String tenderId, EvaluationStep evaluationStep) {
		return JsonStore.tx(() -> {
			List<JsonObject> rows = openedRows(tenderId);
			if (evaluationStep != null) {
				// Example: for a step with sortNo 3, completed filtering steps 1 and 2 are
				// checked. A supplier marked '02' in step 1 is dropped, while marks in step 3
				// itself or in later steps are ignored.
				Set<String> failed = failedBefore(tenderId, evaluationStep.getSortNo());
				rows.removeIf(row -> failed.contains(str(row, "id")));
			}
			return join(rows);
		});
	}

	/** 项目全部投标人 */
	public List<Supplier> getAllSupplierList(String tenderId) {
		return join(STORE.rows(eq("tenderId", tenderId), JsonStore.byNum("sortNo")));
	}

	/** 开标成功的投标人 */
	public List<Supplier> getOpenBidSuccessSupplier(String tenderId) {
		return JsonStore.tx(() -> join(openedRows(tenderId)));
	}

	/** 开标成功的投标人（参数为项目 id） */
	public List<Supplier> getOpenBidSuccessByParentId(String tenderId) {
		return getOpenBidSuccessSupplier(tenderId);
	}

	/** 项目的投标人（历史项目） */
	public List<Supplier> getSupplierList(String tenderId) {
		return getAllSupplierList(tenderId);
	}

	/** 被邀请参加该轮报价的投标人 */
	public List<Supplier> getPrivceRoundSupplierList(String roundId) {
		return JsonStore.tx(() -> {
			Set<String> ids = new HashSet<String>();
			for (JsonObject link : ReBidPriceRoundService.LINKS.rows(eq("roundId", roundId))) {
				ids.add(str(link, "supplierId"));
			}
			// Order comes from the suppliers' sortNo, not from the links, and the set collapses
			// repeated links.
			return join(STORE.rows(row -> ids.contains(str(row, "id")), JsonStore.byNum("sortNo")));
		});
	}

	/** 按 id 取投标人，没有时为 null */
	public Supplier getById(String supplierId) {
		if (supplierId == null) {
			return null;
		}
		// Matches by id alone, across all tenders, and returns the first joined row.
		List<Supplier> list = join(STORE.rows(eq("id", supplierId)));
		return list.isEmpty() ? null : list.get(0);
	}

	/** 开标成功的投标人行：项目有开标结果时取开标状态 01 的，否则全部 */
	private static List<JsonObject> openedRows(String tenderId) {
		List<JsonObject> rows = STORE.rows(eq("tenderId", tenderId), JsonStore.byNum("sortNo"));
		List<JsonObject> openings = JsonStore.raw("SupplierOpeningResult").rows(eq("tenderId", tenderId));
		// With no opening results at all, every supplier counts as opened. Once any results exist,
		// a supplier without a '01' row is left out, including a supplier with no row at all.
		if (openings.isEmpty()) {
			return rows;
		}
		Set<String> opened = new HashSet<String>();
		for (JsonObject opening : openings) {
			if ("01".equals(str(opening, "bidOpeningStatus"))) {
				opened.add(str(opening, "supplierId"));
			}
		}
		rows.removeIf(row -> !opened.contains(str(row, "id")));
		return rows;
	}

	/**
	 * 在 sortNo 之前、已完成且会淘汰投标人的环节中被判为不合格的投标人 id。
	 * 会淘汰的环节：filterType 为 01，或设置了入围数量（finalistNumber）或入围分数（PARAM_FILTER_SCORE）。
	 */
	public static Set<String> failedBefore(String tenderId, int sortNo) {
		Set<String> failed = new HashSet<String>();
		// Reads the step store again on each call, and only steps with stepStatus '02' are
		// considered.
		JsonStore<EvaluationStep> steps = JsonStore.of(EvaluationStep.class);
		for (EvaluationStep step : steps.list(and(eq("tenderId", tenderId), eq("stepStatus", "02")))) {
			// Steps at or after sortNo are skipped, so a step never filters its own suppliers.
			if (step.getSortNo() >= sortNo || !isFilterStep(step)) {
				continue;
			}
			for (JsonObject row : JsonStore.raw("SupplierEvaluationStep").rows(and(eq("tenderId", tenderId), eq("stepId", step.getId())))) {
				if ("02".equals(str(row, "accessment"))) {
					failed.add(str(row, "supplierId"));
				}
			}
		}
		return failed;
	}

	/** 该环节的结论是否淘汰投标人 */
	public static boolean isFilterStep(EvaluationStep step) {
		if ("01".equals(step.getFilterType())) {
			return true;
		}
		// A finalist count of null or 0 does not count. The filter score is read with 0.0 passed
		// as the default and must be above zero.
		if (step.getFinalistNumber() != null && step.getFinalistNumber().intValue() > 0) {
			return true;
		}
		Double filterScore = step.getEvaluationParamByKey("PARAM_FILTER_SCORE", Double.class, 0.0);
		return filterScore != null && filterScore.doubleValue() > 0;
	}

	/** 行 → 投标人，并附上开标结果 */
	static List<Supplier> join(List<JsonObject> rows) {
		Set<String> tenderIds = new HashSet<String>();
		for (JsonObject row : rows) {
			tenderIds.add(str(row, "tenderId"));
		}
		Map<String, SupplierOpeningResult> openings = new HashMap<String, SupplierOpeningResult>();
		// A single read of the opening store covers all tender ids in rows. The key is
		// tenderId|supplierId, and a later row with the same key overwrites an earlier one.
		for (SupplierOpeningResult opening : JsonStore.of(SupplierOpeningResult.class).list(row -> tenderIds.contains(str(row, "tenderId")))) {
			openings.put(opening.getTenderId() + "|" + opening.getSupplierId(), opening);
		}
		List<Supplier> suppliers = STORE.toEntities(rows);
		for (Supplier supplier : suppliers) {
			// Suppliers with no opening result get null.
			supplier.setSupplierOpeningResult(openings.get(supplier.getTenderId() + "|" + supplier.getId()));
		}
		return suppliers;
	}
}
