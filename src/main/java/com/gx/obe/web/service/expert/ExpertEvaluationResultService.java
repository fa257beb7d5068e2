/*
 * Reads expert-by-supplier step results and computes supplier averages from them, either over
 * whole scores or as per-factor averages that are then summed. average keeps the rows that have an
 * evaluationScore, can drop one highest and one lowest row, and averages score and final score
 * separately at AVG_SCALE digits. averageByFactor groups factor result rows by leaf factor, runs
 * average on each group and sums the results. ExpertEvaluationStepService calls both static
 * methods when it writes step summaries. Deleting an expert's results clears both result stores
 * within one JsonStore.tx.
 */
package com.gx.obe.web.service.expert;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.opt;
import static com.gx.obe.web.service.JsonStore.str;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.evaluation.EvaluationFactorResultService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;

/**
 * 专家对投标人的环节结果（ExpertEvaluationResult.json：tenderId、stepId、userId、supplierId、accessment=01 合格/02 不合格、
 * evaluationScore、evaluationFinalScore、sortNo、supplierOpinion）。用户 COMMON_EXPERT 的行为系统计算的公共结果。
 */
public class ExpertEvaluationResultService {

	/** 专家环节结果表 */
	public static final JsonStore<ExpertEvaluationResult> STORE = JsonStore.of(ExpertEvaluationResult.class);

	/** 平均分的计算精度（调用方再按项目规则舍入） */
	static final int AVG_SCALE = 10;

	/** 专家在环节中对各投标人的结果（userId 为 null 时所有专家） */
	public List<ExpertEvaluationResult> getExpertStepAllSupplierEvaluationResultList(String tenderId, String stepId, String userId) {
		return STORE.list(and(eq("tenderId", tenderId), eq("stepId", stepId), opt("userId", userId)));
	}

	/** 专家对投标人的结果，没有时为 null */
	public ExpertEvaluationResult getExpertEvaluationResult(String tenderId, String stepId, String supplierId, String userId) {
		return STORE.first(and(eq("tenderId", tenderId), eq("stepId", stepId), eq("supplierId", supplierId), eq("userId", userId)));
	}

	/** 所有专家对投标人的结果 */
	public List<ExpertEvaluationResult> getSupplierStepAllExpertEvaluationResultList(String tenderId, String stepId, String supplierId) {
		return STORE.list(and(eq("tenderId", tenderId), eq("stepId", stepId), eq("supplierId", supplierId)));
	}

	/** 每位专家对投标人的结论（accessment） */
	public List<String> getSupplierStepAllExpertEvaluationAccessmentList(String tenderId, String stepId, String supplierId) {
		List<String> list = new ArrayList<String>();
		for (JsonObject row : STORE.rows(and(eq("tenderId", tenderId), eq("stepId", stepId), eq("supplierId", supplierId)))) {
			list.add(str(row, "accessment"));
		}
		return list;
	}

	/** 环节所有专家的结果 */
	public List<ExpertEvaluationResult> getStepAllExpertEvaluationResultList(String tenderId, String stepId) {
		return STORE.list(and(eq("tenderId", tenderId), eq("stepId", stepId)));
	}

	/**
	 * 投标人在环节的平均分：[0] 平均得分，[1] 平均最终得分（只算有得分的专家）；dropMaxMin 且多于两位专家时
	 * 去掉得分最高与最低的各一位。没有得分时为 null。
	 */
	public BigDecimal[] getSupplierStepAvgResult(String tenderId, String stepId, String supplierId, boolean dropMaxMin) {
		return average(STORE.rows(and(eq("tenderId", tenderId), eq("stepId", stepId), eq("supplierId", supplierId))), dropMaxMin);
	}

	/**
	 * 按因素汇总：每个末级因素在评了该因素的专家间取平均（dropMaxMin 且多于两位时去掉最高最低），再求和。
	 * 没有因素得分时为 null。
	 */
	public BigDecimal[] getSupplierStepAvgResultByFactor(String tenderId, String stepId, String supplierId, boolean dropMaxMin) {
		return averageByFactor(tenderId, stepId, supplierId, dropMaxMin);
	}

	/**
	 * 每个投标人的得分合计与专家数：SUPPLIER_ID、SUM_EVALUATION_SCORE、COUNT；userId 不为 null 时只算其他专家。
	 */
	public List<Map<String, Object>> getSupplierSumEvaluationResultList(String tenderId, String stepId, String userId) {
		Map<String, BigDecimal> sums = new LinkedHashMap<String, BigDecimal>();
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		// When userId is given, that expert's rows are skipped, so COUNT is the number of other
		// experts with a score; suppliers with no scored row are absent from the list.
		for (JsonObject row : STORE.rows(and(eq("tenderId", tenderId), eq("stepId", stepId), r -> userId == null || !userId.equals(str(r, "userId"))))) {
			BigDecimal score = JsonStore.dec(row, "evaluationScore");
			if (score == null) {
				continue;
			}
			// merge adds to each supplier's running sum and count, kept in order of each
			// supplier's first scored row. Example: scores 80 and 90 give SUM_EVALUATION_SCORE 170
			// and COUNT 2.
			sums.merge(str(row, "supplierId"), score, BigDecimal::add);
			counts.merge(str(row, "supplierId"), 1, Integer::sum);
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, BigDecimal> e : sums.entrySet()) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("SUPPLIER_ID", e.getKey());
			item.put("SUM_EVALUATION_SCORE", e.getValue());
			item.put("COUNT", counts.get(e.getKey()));
			list.add(item);
		}
		return list;
	}

	/** 删除专家在环节中的结果与因素结果（重新计算前） */
	public boolean deleteExpertEvaluationAndFactorResult(String tenderId, String stepId, String userId) {
		return JsonStore.tx(() -> {
			// Both deletes run inside one tx, and the method returns true whenever no exception
			// escapes.
			STORE.delete(and(eq("tenderId", tenderId), eq("stepId", stepId), eq("userId", userId)));
			EvaluationFactorResultService.STORE.delete(and(eq("tenderId", tenderId), eq("stepId", stepId), eq("userId", userId)));
			return true;
		});
	}

	/** 新增一条结果（如废标投票） */
	public void insert(ExpertEvaluationResult expertEvaluationResult) {
		STORE.insert(expertEvaluationResult);
	}

	// ------------------------------------------------------------------ 汇总计算

	/** 有得分的行的平均 [得分, 最终得分]；drop 且多于两行时按得分去掉最高、最低各一行 */
	static BigDecimal[] average(List<JsonObject> rows, boolean drop) {
		List<JsonObject> scored = new ArrayList<JsonObject>();
		for (JsonObject row : rows) {
			if (JsonStore.dec(row, "evaluationScore") != null) {
				scored.add(row);
			}
		}
		if (scored.isEmpty()) {
			return null;
		}
		// Example with drop: scores 60, 70, 75, 80, 95 lose 60 and 95, and 70, 75, 80 average to
		// 75. With two or fewer scores nothing is dropped.
		if (drop && scored.size() > 2) {
			// When two rows tie for highest or lowest, dropping either one leaves the same values,
			// so the average does not change.
			scored.sort(Comparator.comparing(row -> JsonStore.dec(row, "evaluationScore")));
			scored = scored.subList(1, scored.size() - 1);
		}
		// The final score is averaged only over kept rows that have one, so it can be null while
		// the score is not.
		return new BigDecimal[] { avg(scored, "evaluationScore"), avg(scored, "evaluationFinalScore") };
	}

	/** 按末级因素平均后求和 */
	static BigDecimal[] averageByFactor(String tenderId, String stepId, String supplierId, boolean drop) {
		// Parent factor ids are excluded so that only leaf scores are averaged and summed.
		Set<String> parents = EvaluationFactorService.parentFactorIds(tenderId);
		Map<String, List<JsonObject>> byFactor = new LinkedHashMap<String, List<JsonObject>>();
		for (JsonObject row : EvaluationFactorResultService.STORE.rows(and(eq("tenderId", tenderId), eq("stepId", stepId), eq("supplierId", supplierId)))) {
			if (JsonStore.dec(row, "evaluationScore") != null && !parents.contains(str(row, "factorId"))) {
				byFactor.computeIfAbsent(str(row, "factorId"), k -> new ArrayList<JsonObject>()).add(row);
			}
		}
		if (byFactor.isEmpty()) {
			return null;
		}
		BigDecimal score = BigDecimal.ZERO;
		// score can start at zero because every group holds at least one scored row, while
		// finalScore stays null unless some group has a final-score average.
		BigDecimal finalScore = null;
		for (List<JsonObject> rows : byFactor.values()) {
			BigDecimal[] avg = average(rows, drop);
			score = score.add(avg[0]);
			if (avg[1] != null) {
				finalScore = finalScore == null ? avg[1] : finalScore.add(avg[1]);
			}
		}
		return new BigDecimal[] { score, finalScore };
	}

	private static BigDecimal avg(List<JsonObject> rows, String key) {
		BigDecimal sum = null;
		int n = 0;
		for (JsonObject row : rows) {
			BigDecimal v = JsonStore.dec(row, key);
			if (v != null) {
				sum = sum == null ? v : sum.add(v);
				n++;
			}
		}
		// Divides by the number of rows that had the key, not by all rows. Example: 80, 85, 90
		// give 85.0000000000 at scale 10 with HALF_UP.
		return sum == null ? null : sum.divide(BigDecimal.valueOf(n), AVG_SCALE, RoundingMode.HALF_UP);
	}
}
