/*
 * Reads and writes pre-evaluation group rows, each linking a tender, step, supplier, evaluation
 * bid type and expert user, all through the one shared STORE. One method nests the groups by
 * supplier and then by bid type. Another counts the distinct experts, and another lists supplier
 * ids per bid type. The remaining two delete a step's groups or save a batch inside a single
 * JsonStore.tx call.
 */
package com.gx.obe.web.service.evaluation;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.opt;
import static com.gx.obe.web.service.JsonStore.str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.gx.obe.web.entity.evaluation.EvaluationGroup;
import com.gx.obe.web.service.JsonStore;

/**
 * 预评审分组（EvaluationGroup.json：tenderId、stepId、supplierId、evalBidType=01 商务/02 技术/03 报价、userId）
 */
public class EvaluationGroupService {

	/**
	 * Shared typed store for group rows; the methods below filter it by tenderId and, where given,
	 * by stepId or userId.
	 */
	static final JsonStore<EvaluationGroup> STORE = JsonStore.of(EvaluationGroup.class);

	/** 投标人 → 评审类型 → 分组 */
	public Map<String, Map<String, EvaluationGroup>> getGroupTypeMapSupplierMap(String tenderId) {
		Map<String, Map<String, EvaluationGroup>> map = new HashMap<String, Map<String, EvaluationGroup>>();
		for (EvaluationGroup group : STORE.list(eq("tenderId", tenderId))) {
			JsonObject row = JsonStore.toRow(group);
			// Each group is read back as a JSON row to get supplierId and evalBidType; if two
			// groups share a supplier and bid type, the one listed later overwrites the earlier in
			// the inner map.
			map.computeIfAbsent(str(row, "supplierId"), k -> new HashMap<String, EvaluationGroup>()).put(str(row, "evalBidType"), group);
		}
		return map;
	}

	/** 删除环节的分组 */
	public void deleteByTenderIdAndStepId(String tenderId, String stepId) {
		STORE.delete(and(eq("tenderId", tenderId), eq("stepId", stepId)));
	}

	/** 批量新增（id 为空时分配） */
	public void batchSave(List<EvaluationGroup> list) {
		if (list == null) {
			return;
		}
		// All saves run inside one JsonStore.tx call, and null elements of the list are skipped.
		JsonStore.tx(() -> {
			for (EvaluationGroup group : list) {
				if (group != null) {
					STORE.save(group);
				}
			}
			return null;
		});
	}

	/** 分组中的专家人数 */
	public int getEvaluationGroupUserCount(String tenderId, String stepId) {
		Set<String> users = new HashSet<String>();
		// The set collapses duplicates, so an expert placed in groups for three suppliers counts
		// once; rows without a userId are not counted.
		for (JsonObject row : STORE.rows(and(eq("tenderId", tenderId), opt("stepId", stepId)))) {
			if (str(row, "userId") != null) {
				users.add(str(row, "userId"));
			}
		}
		return users.size();
	}

	/** 评审类型 → 分给该专家（userId 为 null 时所有专家）的投标人 id */
	public Map<String, List<String>> getSupplierIdListEvalBidTypeMapByUserId(String tenderId, String userId, String stepId) {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		for (JsonObject row : STORE.rows(and(eq("tenderId", tenderId), opt("userId", userId), opt("stepId", stepId)))) {
			List<String> ids = map.computeIfAbsent(str(row, "evalBidType"), k -> new ArrayList<String>());
			// The contains check keeps each supplier id once per bid type, in first-seen order, by
			// a linear scan of the list.
			if (!ids.contains(str(row, "supplierId"))) {
				ids.add(str(row, "supplierId"));
			}
		}
		return map;
	}
}
