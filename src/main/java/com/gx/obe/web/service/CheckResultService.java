/*
 * Reads and replaces experts' check results stored per tender, expert, supplier and check item (a
 * dictionary value id), optionally per step. Queries are filters combined with and; opt drops a
 * filter when its argument is null. saveBoqCheckResult replaces an expert's whole set for one item
 * inside a single transaction.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.opt;

import java.util.List;

import com.gx.obe.web.entity.CheckResult;

/**
 * 清标、特征码等检查项的检查结果（CheckResult.json：tenderId、stepId、userId、supplierId、checkItemId=字典值 id…）
 */
public class CheckResultService {

	static final JsonStore<CheckResult> STORE = JsonStore.of(CheckResult.class);

	/** 专家对投标人某检查项的结果，没有时为 null */
	public CheckResult getCheckResultByCondition(String tenderId, String userId, String supplierId, String checkItemId, String stepId) {
		// A null stepId ignores the step, so the first match in file order across all steps is
		// returned.
		return STORE.first(and(eq("tenderId", tenderId), eq("userId", userId), eq("supplierId", supplierId), eq("checkItemId", checkItemId),
				opt("stepId", stepId)));
	}

	/** 某检查项的结果（userId 为 null 时所有专家） */
	public List<CheckResult> getCheckResultByDictionaryValueId(String tenderId, String checkItemId, String userId) {
		return STORE.list(and(eq("tenderId", tenderId), eq("checkItemId", checkItemId), opt("userId", userId)));
	}

	/** 专家在某检查项下的结果数（大于 0 即该项已检查） */
	public int getQueryCount(String tenderId, String userId, String checkItemId) {
		return STORE.count(and(eq("tenderId", tenderId), eq("userId", userId), eq("checkItemId", checkItemId)));
	}

	/** 用 list 替换专家在某检查项下的结果 */
	public void saveBoqCheckResult(String tenderId, String userId, String checkItemId, List<CheckResult> list) {
		JsonStore.tx(() -> {
			// Delete and inserts share one tx, so a failure discards both; a null list just clears
			// the set.
			STORE.delete(and(eq("tenderId", tenderId), eq("userId", userId), eq("checkItemId", checkItemId)));
			if (list != null) {
				for (CheckResult result : list) {
					// The extra pairs overwrite the entity's tender, expert and item, but a null
					// value there is skipped, leaving the entity's own value.
					STORE.insert(result, "tenderId", tenderId, "userId", userId, "checkItemId", checkItemId);
				}
			}
			return null;
		});
	}
}
