/*
 * Computes a file's MD5 digest by streaming it in 8 KB chunks and writing the 16 digest bytes as
 * lowercase hex.
 */
package com.gx.obe.common.file.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件 MD5
 */
public class FileMd5Util {

	/**
	 * 计算文件的 MD5
	 * @return 32 位小写十六进制；文件不存在或读取失败时为空串
	 */
	public static String getFileMD5(File file) {
		// Directories and missing files give the same empty result as read errors, so callers
		// cannot tell these cases apart.
		if (file == null || !file.isFile()) {
			return "";
		}
		try (InputStream in = Files.newInputStream(file.toPath())) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x pads each byte to two digits and prints negative bytes unsigned, e.g. 0x0a
				// gives 0a and -1 gives ff, so the result has 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			return "";
		}
	}
}
