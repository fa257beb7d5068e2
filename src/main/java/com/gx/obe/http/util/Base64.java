/*
 * Decodes Base64 text and also accepts data-URL style input, returning null instead of throwing on
 * unusable input.
 */
package com.gx.obe.http.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 编解码
 */
public class Base64 {

	/**
	 * 解码 Base64 文本（忽略换行等非编码字符，可带 data:...;base64, 前缀）
	 * @return 字节；null、空串或没有可解码的内容时为 null
	 */
	public static byte[] decode(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		int comma = s.indexOf(";base64,");
		if (comma >= 0) {
			s = s.substring(comma + ";base64,".length());
		}
		if (s.isEmpty()) {
			return null;
		}
		try {
			// The MIME decoder skips characters outside the Base64 alphabet, so text made only of
			// such characters gives zero bytes and therefore null. Bad padding throws and also
			// gives null.
			byte[] bytes = java.util.Base64.getMimeDecoder().decode(s.getBytes(StandardCharsets.US_ASCII));
			return bytes.length == 0 ? null : bytes;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
