/*
 * Extracts ZIP archives with java.util.zip, resolving each entry against the normalized
 * destination and rejecting the whole archive when an entry would land outside it. The public
 * overload checks inputs, prepares the directory and picks the name charset; when the UTF-8 pass
 * fails it retries in GBK. The private overload extracts with one charset. Entries written before
 * a failure stay on disk.
 */
package com.gx.obe.common.file.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * ZIP 解压
 */
public class ZipUtils {
	private static final Logger LOG = Logger.getLogger(ZipUtils.class);

	/**
	 * 解压到目录（覆盖已有文件，自动创建目录，保留目录结构，文件名编码自动识别）
	 */
	public static boolean unZipFile(String archive, String destDir) {
		return unZip(archive, destDir, true, true, true, null);
	}

	/**
	 * 解压 ZIP 文件
	 * @param archive        压缩文件
	 * @param destDir        解压目录
	 * @param overwrite      是否覆盖已存在的文件（否则保留原文件）
	 * @param createDestDir  解压目录不存在时是否创建
	 * @param keepStructure  是否保留压缩包内的目录结构（否则全部解压到解压目录下）
	 * @param charsetName    条目名称编码，null 时先按 UTF-8，失败再按 GBK
	 * @return 全部条目解压成功时为 true；条目路径越出解压目录时整体失败
	 */
	public static boolean unZip(String archive, String destDir, boolean overwrite, boolean createDestDir, boolean keepStructure,
			String charsetName) {
		if (archive == null || destDir == null || !new File(archive).isFile()) {
			return false;
		}
		File dir = new File(destDir);
		if (!dir.isDirectory()) {
			// mkdirs also fails when, for example, a regular file already sits at that path; this
			// gives false just like a refused creation.
			if (!createDestDir || !dir.mkdirs()) {
				return false;
			}
		}
		try {
			if (charsetName != null) {
				return unZip(archive, dir, overwrite, keepStructure, Charset.forName(charsetName));
			}
			// The GBK retry processes every entry again, so files written during the failed UTF-8
			// pass are handled again according to overwrite; a corrupt archive fails both passes
			// and ends in the outer catch.
			try {
				return unZip(archive, dir, overwrite, keepStructure, StandardCharsets.UTF_8);
			} catch (ZipException | IllegalArgumentException e) {
				// 条目名不是 UTF-8（常见于 Windows 压缩工具），按 GBK 重试
				return unZip(archive, dir, overwrite, keepStructure, Charset.forName("GBK"));
			}
		} catch (IOException | IllegalArgumentException e) {
			LOG.error("解压失败：" + archive, e);
			return false;
		}
	}

	private static boolean unZip(String archive, File dir, boolean overwrite, boolean keepStructure, Charset charset) throws IOException {
		Path base = dir.toPath().toAbsolutePath().normalize();
		try (ZipFile zip = new ZipFile(new File(archive), charset)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Backslashes are treated as separators, so archives built with Windows-style
				// paths keep their structure and go through the same containment check.
				String name = entry.getName().replace('\\', '/');
				if (!keepStructure) {
					if (entry.isDirectory()) {
						continue;
					}
					// Flattening keeps only the last path segment, so same-named files from
					// different folders map to one target: with overwrite the later entry wins,
					// without it the first.
					name = name.substring(name.lastIndexOf('/') + 1);
				}
				Path target = base.resolve(name).normalize();
				// Example: with base /out, entry ../etc/x normalizes to /etc/x and fails
				// startsWith, and an absolute name such as /etc/x resolves outside the base; an
				// entry naming the base itself, such as ./, is also rejected.
				if (!target.startsWith(base) || target.equals(base)) {
					LOG.error("压缩包条目路径无效：" + entry.getName());
					return false;
				}
				if (entry.isDirectory()) {
					Files.createDirectories(target);
					continue;
				}
				// The parent is created here because archives need not contain separate directory
				// entries.
				Files.createDirectories(target.getParent());
				if (Files.exists(target) && !overwrite) {
					continue;
				}
				try (InputStream in = zip.getInputStream(entry)) {
					Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return true;
		}
	}
}
