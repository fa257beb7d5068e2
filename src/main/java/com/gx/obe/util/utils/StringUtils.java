/*
 * Small null-tolerant string checks, plus a filter that strips characters forbidden in file names.
 */
package com.gx.obe.util.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/** 文件名中不允许出现的字符 */
	private static final String ILLEGAL_FILE_NAME_CHARS = "[\\\\/:*?\"<>|\\r\\n\\t]";

	/** null 或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/** 非 null 且非空串 */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 非 null 且长度大于 0 */
	public static boolean hasLength(String str) {
		return str != null && str.length() > 0;
	}

	/** 空值安全的比较 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** 去掉文件名中不允许出现的字符 */
	public static String filenameFilter(String name) {
		// Removes backslash, slash, colon, asterisk, question mark, double quote, angle brackets,
		// pipe, CR, LF and tab. For example, "a:b?.txt" becomes "ab.txt".
		return name == null ? null : name.replaceAll(ILLEGAL_FILE_NAME_CHARS, "");
	}
}
