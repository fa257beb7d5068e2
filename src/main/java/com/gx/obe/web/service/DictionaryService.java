/*
 * Loads a data dictionary row by dictCode together with its values, which come from
 * BaseDictionaryValueService.VALUES ordered by numeric sortNo. A missing dictionary row is
 * replaced by a new, unsaved Dictionary carrying the code, so callers always get an object with a
 * value list.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.str;

import java.util.List;

import com.google.gson.JsonObject;
import com.gx.obe.business.entity.Dictionary;
import com.gx.obe.web.entity.DictionaryValue;

/**
 * 数据字典（Dictionary.json：dictCode、dictName）及字典值（DictionaryValue.json：dictCode、dictValueCode、dictValueName、sortNo）
 */
public class DictionaryService {

	private static final JsonStore<Dictionary> STORE = JsonStore.of(Dictionary.class);

	/** 字典及其全部值；字典行不存在时为只带值的字典（不为 null） */
	public Dictionary getDictionaryAndValuesByCode(String code) {
		// Dictionary row and values are read under one lock hold.
		return JsonStore.tx(() -> {
			Dictionary dictionary = STORE.first(eq("dictCode", code));
			if (dictionary == null) {
				dictionary = new Dictionary();
				dictionary.setDictCode(code);
			}
			dictionary.setDictValueList(getDictionaryValueList(code));
			return dictionary;
		});
	}

	/** 字典的全部值，按 sortNo */
	public List<DictionaryValue> getDictionaryValueList(String code) {
		return BaseDictionaryValueService.VALUES.toEntities(values(code));
	}

	private static List<JsonObject> values(String code) {
		// A null code matches no values, unlike eq, which would match rows lacking dictCode.
		return BaseDictionaryValueService.VALUES.rows(row -> code != null && code.equals(str(row, "dictCode")), JsonStore.byNum("sortNo"));
	}
}
