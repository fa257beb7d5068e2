// Stand-in for the outside signature library's list of installed signing programs.
package com.gx.tools.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本机可用的签名方式（CA、HAND、SAOMA）到其签名程序。
 */
public final class SignaturePdfUtils {

	private SignaturePdfUtils() {
	}

	/**
	 * 本机已安装的签名方式。这里没有任何签名设备或其程序，因此为空。
	 */
	public static Map<String, String> getSignaturePdfMap() {
		return new LinkedHashMap<>();
	}
}
