/*
 * Lists the factor ids linked to an evaluation step, reading the step–factor link rows that
 * EvaluationStepService writes. The public method returns them as List<Object> and the package
 * method as List<String>, both in link-row order.
 */
package com.gx.obe.web.service.evaluation;

import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.str;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

/**
 * 环节 ↔ 评审因素（关联表 EvaluationStepFactor.json：tenderId、stepId、factorId、weighted）
 */
public class EvaluationStepFactorService {

	/** 环节的评审因素 id（String） */
	public List<Object> getFactorIdLsitByStepId(String stepId) {
		List<Object> ids = new ArrayList<Object>();
		for (JsonObject link : EvaluationStepService.STEP_FACTORS.rows(eq("stepId", stepId))) {
			ids.add(str(link, "factorId"));
		}
		return ids;
	}

	/** 环节的评审因素 id */
	static List<String> factorIds(String stepId) {
		List<String> ids = new ArrayList<String>();
		for (JsonObject link : EvaluationStepService.STEP_FACTORS.rows(eq("stepId", stepId))) {
			ids.add(str(link, "factorId"));
		}
		return ids;
	}
}
