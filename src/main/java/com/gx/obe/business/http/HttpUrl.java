/*
 * Mutable description of one request, filled in before it is posted. A LinkedHashMap keeps the
 * parameters in insertion order.
 */
package com.gx.obe.business.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次 HTTP 请求：地址、名称（用于日志）和按表单提交的参数
 */
public class HttpUrl {
	private String url;
	private String name;
	private final Map<String, String> attributs = new LinkedHashMap<String, String>();

	public HttpUrl(String url) {
		this.url = url;
	}

	/**
	 * 设置参数；值为 null 时提交空值
	 */
	public void setAttribute(String key, Object value) {
		// Non-null values become strings through String.valueOf. Setting a key again replaces its
		// value but keeps its first position.
		attributs.put(key, value == null ? null : String.valueOf(value));
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 参数（按设置顺序） */
	public Map<String, String> getAttributs() {
		return attributs;
	}

	@Override
	public String toString() {
		return (name == null ? "" : name + " ") + url + " " + attributs;
	}
}
