/*
 * Looks up display text by key: the table for the given tender type is checked first, then the
 * default table, and an unknown key comes back unchanged. Both tables are filled once in the
 * static block and only read afterwards.
 */
package com.gx.obe.components.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 按项目类型选择的界面用语。
 * 项目类型 {@link #TENDER_TYPE_BIDDING}（"01"，招标）用"投标人/标段"，其他类型（采购）用"供应商/分包"。
 */
public class I18N {

	/** 项目类型：招标 */
	public static final String TENDER_TYPE_BIDDING = "01";

	/** 默认用语 */
	private static final Map<String, String> DEFAULT_TEXTS = new HashMap<String, String>();
	/** 按项目类型覆盖的用语 */
	private static final Map<String, Map<String, String>> TYPE_TEXTS = new HashMap<String, Map<String, String>>();

	static {
		DEFAULT_TEXTS.put("supplierName", "供应商");
		DEFAULT_TEXTS.put("subPackage", "分包");
		DEFAULT_TEXTS.put("complianceEvaluation", "符合性评审");
		DEFAULT_TEXTS.put("scoreEvaluation", "详细评审");
		DEFAULT_TEXTS.put("qualified", "合格");
		DEFAULT_TEXTS.put("unqualified", "不合格");
		DEFAULT_TEXTS.put("close", "关闭");

		Map<String, String> bidding = new HashMap<String, String>();
		bidding.put("supplierName", "投标人");
		bidding.put("subPackage", "标段");
		TYPE_TEXTS.put(TENDER_TYPE_BIDDING, bidding);
	}

	/** 默认用语；未知的键原样返回 */
	public static String getString(String key) {
		return getString(key, null);
	}

	/** 项目类型对应的用语；该类型没有专门用语时用默认用语，未知的键原样返回 */
	public static String getString(String key, String tenderType) {
		// A null type skips the override table; a type with no table, or a key missing from its
		// table, falls through to the defaults, so getString("close", "01") gives "关闭".
		Map<String, String> typeTexts = tenderType == null ? null : TYPE_TEXTS.get(tenderType);
		if (typeTexts != null && typeTexts.containsKey(key)) {
			return typeTexts.get(key);
		}
		String text = DEFAULT_TEXTS.get(key);
		return text != null ? text : key;
	}
}
