// Stand-in for the outside action-log library (which reported to a server): records each action in a local log.
package com.gx.utils;

import com.gx.obe.business.http.HttpUrl;

/**
 * 操作日志：写入 PRODUCT_ROOT/log/action.log（时间、项目、操作、内容、结果）。
 */
public final class ActionLogUtils {
	static final String LOG_FILE = "action.log";

	private ActionLogUtils() {
	}

	/** 记录一次操作，content 为说明（如用户名） */
	public static void addServerLog(String tenderId, String action, String content) {
		LocalLog.append(LOG_FILE, tenderId, action, content, "");
	}

	/** 记录一次服务器调用：地址、参数和是否成功 */
	public static void addServerLog(String tenderId, String action, HttpUrl httpUrl, boolean success) {
		String content = httpUrl == null ? "" : httpUrl.getUrl() + " " + httpUrl.getAttributs();
		LocalLog.append(LOG_FILE, tenderId, action, content, success ? "成功" : "失败");
	}
}
