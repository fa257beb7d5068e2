/*
 * Resolves the experts designated for an evaluation step from the step–expert link rows that
 * EvaluationStepService writes. designatedUserIds collects the userId of each link for the step.
 * The instance method then filters the tender's expert list from ExpertService against those ids,
 * so the result follows the expert list's order, not the link order.
 */
package com.gx.obe.web.service.evaluation;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.opt;
import static com.gx.obe.web.service.JsonStore.str;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.service.expert.ExpertService;

/**
 * 环节 ↔ 指定专家（关联表 EvaluationStepExpert.json：tenderId、stepId、userId）
 */
public class EvaluationStepExpertService {

	/** 环节的指定专家（带 user），按专家顺序 */
	public List<Expert> findUserIdByTenderIdAndStepId(String tenderId, String stepId) {
		List<String> userIds = designatedUserIds(tenderId, stepId);
		List<Expert> experts = new ArrayList<Expert>();
		// Experts not linked to the step are dropped, and a linked user missing from the tender's
		// expert list is not returned.
		for (Expert expert : new ExpertService().getExpertListByTenderId(tenderId)) {
			if (userIds.contains(expert.getUserId())) {
				experts.add(expert);
			}
		}
		return experts;
	}

	/** 环节指定专家的用户 id */
	public static List<String> designatedUserIds(String tenderId, String stepId) {
		List<String> userIds = new ArrayList<String>();
		// Duplicate link rows for one user give the same id twice; the contains filter above is
		// unaffected by that.
		for (JsonObject link : EvaluationStepService.STEP_EXPERTS.rows(and(opt("tenderId", tenderId), eq("stepId", stepId)))) {
			userIds.add(str(link, "userId"));
		}
		return userIds;
	}
}
