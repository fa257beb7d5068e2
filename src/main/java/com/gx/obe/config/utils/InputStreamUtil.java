/*
 * Writes a byte array to a path with Files.write, creating missing parent directories first and
 * logging an IOException through log4j instead of throwing it.
 */
package com.gx.obe.config.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * 字节写入文件
 */
public class InputStreamUtil {

	private static final Logger LOG = Logger.getLogger(InputStreamUtil.class);

	/** 把字节写入文件（覆盖），缺少的上级目录会被创建；data 为 null 时不写。写入失败只记日志，调用方检查文件是否存在 */
	public static void writeFile(byte[] data, String path) {
		if (data == null || path == null) {
			return;
		}
		File file = new File(path);
		// getAbsoluteFile lets a bare file name resolve its parent against the working directory
		// instead of giving null.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			Files.write(file.toPath(), data);
		} catch (IOException e) {
			LOG.error("无法写入文件 " + path, e);
		}
	}
}
