/*
 * Summarises one supplier's qualification review: each expert's result code keyed by expert id,
 * the number of experts who passed and who failed the supplier, and an overall result code. Codes
 * "01" and "02" become the qualified and unqualified wording; any other code, or no entry, becomes
 * an empty string. getStatisticResult builds one sentence from the two counts.
 */
package com.gx.obe.evaluation.step.entity;

import java.util.HashMap;
import java.util.Map;

public class BusinessSummariseResult {

	private final String EVAL_QUALIFIED = "合格";
	private final String EVAL_UNQUALIFIED = "不合格";

	private String supplierName;
	/**
	 * The map starts empty, so getExpertResultStr on a fresh object returns an empty string.
	 * Replacing the map with null makes getExpertResultStr throw.
	 */
	private Map<String, String> expertResultMap = new HashMap<String, String>();
	private int accessYesCount;
	private int accessNoCount;
	private String summariseResult;

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public Map<String, String> getExpertResultMap() {
		return expertResultMap;
	}

	public String getExpertResultStr(String expertId) {
		String expertResult = expertResultMap.get(expertId);
		// The constant is compared first, so a missing expert id (null value) falls through to the
		// empty string instead of throwing.
		if ("02".equals(expertResult)) {
			return EVAL_UNQUALIFIED;
		} else if ("01".equals(expertResult)) {
			return EVAL_QUALIFIED;
		} else {
			return "";
		}
	}

	public void setExpertResultMap(Map<String, String> expertResultMap) {
		this.expertResultMap = expertResultMap;
	}

	public int getAccessYesCount() {
		return accessYesCount;
	}

	public void setAccessYesCount(int accessYesCount) {
		this.accessYesCount = accessYesCount;
	}

	public int getAccessNoCount() {
		return accessNoCount;
	}

	public void setAccessNoCount(int accessNoCount) {
		this.accessNoCount = accessNoCount;
	}

	public String getSummariseResult() {
		return summariseResult;
	}

	public void setSummariseResult(String summariseResult) {
		this.summariseResult = summariseResult;
	}

	public String getSummariseResultStr() {
		if ("02".equals(summariseResult)) {
			return EVAL_UNQUALIFIED;
		} else if ("01".equals(summariseResult)) {
			return EVAL_QUALIFIED;
		} else {
			return "";
		}
	}

	/**
	 * 统计评委评审合格与不合格的情况
	 * 
	 * @Title getStatisticResult
	 * @return
	 */
	public String getStatisticResult() {
		StringBuilder msg = new StringBuilder();
		// With 3 passes and 1 fail the result is "3位专家评审合格；1位专家评审不合格。". With 0 and 2 there is no
		// separator: "2位专家评审不合格。". With both at zero (or negative) the result is an empty string
		// with no full stop.
		if (accessYesCount > 0 || accessNoCount > 0) {
			if (accessYesCount > 0) {
				msg.append(accessYesCount).append("位专家评审").append(EVAL_QUALIFIED);
			}
			if (accessNoCount > 0) {
				if (accessYesCount > 0) {
					msg.append("；");
				}
				msg.append(accessNoCount).append("位专家评审").append(EVAL_UNQUALIFIED);
			}
			msg.append("。");
		}
		return msg.toString();
	}
}
