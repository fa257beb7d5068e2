/*
 * Converts between JSON and objects with one shared Gson instance. Its date pattern applies both
 * when reading and when writing dates.
 */
package com.gx.obe.http.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 转换（Gson）
 */
public class JsonUtil {
	private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	/**
	 * JSON 数组转为对象列表
	 * @return 空串或 null 时为空列表
	 */
	public static <T> List<T> strToList(String json, Class<T> clazz) {
		if (json == null || json.trim().isEmpty()) {
			return new ArrayList<T>();
		}
		// Building the type List<clazz> keeps the elements typed as clazz. A body that is the
		// literal null makes Gson return null, which is mapped to an empty list. Malformed JSON
		// throws Gson's exception to the caller.
		List<T> list = GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
		return list == null ? new ArrayList<T>() : list;
	}

	/**
	 * 对象转为 JSON
	 */
	public static String jsonObjectToStr(Object object) {
		return GSON.toJson(object);
	}
}
