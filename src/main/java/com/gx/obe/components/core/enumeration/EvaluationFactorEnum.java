/*
 * Result codes are turned into text through the I18N default table with no tender type, so
 * type-specific overrides are never consulted here.
 */
package com.gx.obe.components.core.enumeration;

import com.gx.obe.components.core.I18N;

/**
 * 评审因素相关的编码
 */
public class EvaluationFactorEnum {

	/** 评审结果：合格 */
	public static final String EVAL_PASS = "01";
	/** 评审结果：不合格 */
	public static final String EVAL_NOT_PASS = "02";

	/** 评审结果的中文："01" 合格，"02" 不合格，其他为 "" */
	public static String getEvalPassTypeCN(String code) {
		if (EVAL_PASS.equals(code)) {
			return I18N.getString("qualified");
		}
		if (EVAL_NOT_PASS.equals(code)) {
			return I18N.getString("unqualified");
		}
		return "";
	}
}
