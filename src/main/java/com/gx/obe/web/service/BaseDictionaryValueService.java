/*
 * Finds the dictionary values a tender has chosen for each check kind. It reads link rows for
 * tenderId and kind in sortNo order and looks up each dictValueId in the DictionaryValue store.
 * Both reads run together inside JsonStore.tx. saveChosen rewrites those links, and a separate
 * method returns the currency dictionary.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.str;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.price.Currency;

/**
 * 项目选用的检查项（关联表 TenderDictionaryValue.json：tenderId、kind=CLEAN_TENDER/FEATURE、dictValueId、sortNo）与币种字典
 */
public class BaseDictionaryValueService {

	/** 项目 ↔ 选用的字典值 */
	static final JsonStore<JsonObject> TENDER_VALUES = JsonStore.raw("TenderDictionaryValue");

	static final JsonStore<DictionaryValue> VALUES = JsonStore.of(DictionaryValue.class);

	/** 项目选用的清标检查项 */
	public List<DictionaryValue> getCleanTenderItemList(String tenderId) {
		return chosen(tenderId, "CLEAN_TENDER");
	}

	/** 项目选用的特征码检查项 */
	public List<DictionaryValue> getFeatureCheckItemList(String tenderId) {
		return chosen(tenderId, "FEATURE");
	}

	/** 币种字典（Currency.json） */
	public List<Currency> getCurrencyDictionaryList() {
		return JsonStore.of(Currency.class).list(null, JsonStore.byNum("sortNo"));
	}

	private static List<DictionaryValue> chosen(String tenderId, String kind) {
		return JsonStore.tx(() -> {
			List<DictionaryValue> result = new ArrayList<DictionaryValue>();
			for (JsonObject link : TENDER_VALUES.rows(and(eq("tenderId", tenderId), eq("kind", kind)), JsonStore.byNum("sortNo"))) {
				DictionaryValue value = VALUES.get(str(link, "dictValueId"));
				// Links whose dictionary value no longer exists are skipped, so the list can be
				// shorter than the number of links.
				if (value != null) {
					result.add(value);
				}
			}
			return result;
		});
	}

	/** 用 dictValueIds 替换项目选用的某类检查项（kind 为 CLEAN_TENDER 或 FEATURE） */
	public static void saveChosen(String tenderId, String kind, List<String> dictValueIds) {
		List<JsonObject> links = new ArrayList<JsonObject>();
		if (dictValueIds != null) {
			// Numbering starts at 1 and follows the list order, which chosen reads back through
			// byNum("sortNo"), so the saved order is the returned order. For example, ids [b, a]
			// come back as b, then a.
			int sortNo = 1;
			for (String id : dictValueIds) {
				JsonObject link = new JsonObject();
				link.addProperty("tenderId", tenderId);
				link.addProperty("kind", kind);
				link.addProperty("dictValueId", id);
				link.addProperty("sortNo", sortNo++);
				links.add(link);
			}
		}
		// Only rows of this tender and kind are replaced, so saving CLEAN_TENDER leaves FEATURE
		// links alone.
		TENDER_VALUES.replace(and(eq("tenderId", tenderId), eq("kind", kind)), links);
	}
}
