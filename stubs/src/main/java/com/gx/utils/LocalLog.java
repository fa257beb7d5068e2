// Part of the stand-ins for the outside log and IM libraries: appends lines to a log file under the product root.
package com.gx.utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import com.gx.obe.common.file.enumeration.FileConstants;

/**
 * 本地日志：PRODUCT_ROOT/log/&lt;文件名&gt;，每条一行，制表符分隔，行首为时间。
 */
public final class LocalLog {
	private static final Logger LOG = Logger.getLogger(LocalLog.class);

	private LocalLog() {
	}

	/** 追加一行；写不进去时只记 log4j，不影响调用方 */
	public static synchronized void append(String fileName, Object... fields) {
		StringBuilder line = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
		for (Object field : fields) {
			line.append('\t').append(field == null ? "" : String.valueOf(field).replace('\t', ' ').replace('\n', ' ').replace('\r', ' '));
		}
		line.append(System.lineSeparator());
		File file = new File(FileConstants.PRODUCT_ROOT + "log" + File.separator + fileName);
		try {
			file.getParentFile().mkdirs();
			try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath(), StandardOpenOption.CREATE,
					StandardOpenOption.APPEND), StandardCharsets.UTF_8)) {
				writer.write(line.toString());
			}
		} catch (IOException e) {
			LOG.error("写日志失败：" + file, e);
		}
	}
}
