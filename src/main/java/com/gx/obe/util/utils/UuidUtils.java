/*
 * Makes random 32-character hex keys from UUIDs.
 */
package com.gx.obe.util.utils;

import java.util.UUID;

/**
 * 主键生成
 */
public class UuidUtils {

	/** 新的 32 位十六进制主键（不含 "-"） */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
