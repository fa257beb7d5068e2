/*
 * Wraps one server reply. The public constructor parses the body once into a success flag and the
 * data object, and keeps the raw text for logging or error display.
 */
package com.gx.obe.business.http;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

/**
 * 服务器响应。正文格式为 {"status":true|false, "data":{键:[...]}}。
 */
public class HttpResponse {
	private final boolean status;
	private final String content;
	private final JSONObject data;

	/**
	 * 由响应正文解析
	 */
	public HttpResponse(String content) {
		this.content = content;
		// A body that is null, does not start with '{', or is not valid JSON leaves status false
		// and data null instead of throwing.
		boolean ok = false;
		JSONObject dataObject = null;
		try {
			if (content != null && content.trim().startsWith("{")) {
				JSONObject json = JSONObject.fromObject(content.trim());
				// optBoolean falls back to false when status is missing or cannot be read as a
				// boolean.
				ok = json.optBoolean("status");
				dataObject = json.optJSONObject("data");
			}
		} catch (JSONException e) {
			ok = false;
		}
		this.status = ok;
		this.data = dataObject;
	}

	/**
	 * 失败的响应（连接失败等）
	 */
	static HttpResponse failed(String message) {
		// Goes through the private constructor, so the message is kept as content and never
		// parsed.
		return new HttpResponse(message, false);
	}

	private HttpResponse(String content, boolean status) {
		this.content = content;
		this.status = status;
		this.data = null;
	}

	/** 服务器是否处理成功 */
	public boolean getStatus() {
		return status;
	}

	/**
	 * data 中的数组
	 * @return 不存在或不是数组时为 null
	 */
	public JSONArray getDataJSONArray(String key) {
		// Also guards against a json-lib null object, which is not a Java null.
		if (data == null || data.isNullObject()) {
			return null;
		}
		return data.optJSONArray(key);
	}

	/** 响应正文，失败时为错误信息 */
	public String getContent() {
		return content;
	}
}
