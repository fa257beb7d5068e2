/*
 * File helpers: copying one file with target-directory handling, summing sizes and collecting
 * files by extension through recursive walks, and passing file-name cleanup to StringUtils. copy
 * reports failure as false instead of throwing IOException.
 */
package com.gx.obe.util.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 复制文件。dest 是已存在的目录时复制到该目录下（同名）；否则 dest 是目标文件路径，缺少的上级目录会被创建，已有文件被覆盖。
	 *
	 * @return 是否成功
	 */
	public static boolean copy(String src, String dest) {
		if (src == null || dest == null) {
			return false;
		}
		File srcFile = new File(src);
		if (!srcFile.isFile()) {
			return false;
		}
		File destFile = new File(dest);
		if (destFile.isDirectory()) {
			destFile = new File(destFile, srcFile.getName());
		}
		try {
			// The same file reached through different paths counts as success without copying.
			if (srcFile.getCanonicalFile().equals(destFile.getCanonicalFile())) {
				return true;
			}
			// The absolute form is used because a relative name such as out.txt has no parent of
			// its own, which would skip directory creation.
			File parent = destFile.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists() && !parent.mkdirs()) {
				return false;
			}
			Files.copy(srcFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** 去掉文件名中不允许出现的字符 */
	public static String filterFileName(String name) {
		return StringUtils.filenameFilter(name);
	}

	/** 目录下所有文件的总字节数（递归）；是文件时为其大小，不存在时为 0 */
	public static long getDirectorySize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		// listFiles returns null when a directory cannot be read, so such a directory adds 0.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirectorySize(child);
			}
		}
		return size;
	}

	/**
	 * 目录下（递归）扩展名在列表中的文件
	 *
	 * @param dir 目录
	 * @param extsCsv 逗号分隔的扩展名，如 "doc,docx,pdf"，不区分大小写；为空时返回全部文件
	 */
	public static List<File> getListFiles(String dir, String extsCsv) {
		List<File> result = new ArrayList<File>();
		if (dir == null) {
			return result;
		}
		Set<String> exts = new HashSet<String>();
		if (extsCsv != null) {
			// Entries are trimmed, lower-cased and stripped of one leading dot, so " .PDF, doc"
			// becomes pdf and doc; empty entries are dropped.
			for (String ext : extsCsv.split(",")) {
				ext = ext.trim().toLowerCase(Locale.ROOT);
				if (ext.startsWith(".")) {
					ext = ext.substring(1);
				}
				if (!ext.isEmpty()) {
					exts.add(ext);
				}
			}
		}
		collectFiles(new File(dir), exts, result);
		return result;
	}

	private static void collectFiles(File file, Set<String> exts, List<File> result) {
		if (file.isFile()) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			// Only the text after the last dot counts, so a.tar.gz matches gz, and a name without
			// a dot matches only when no extensions were given.
			String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
			if (exts.isEmpty() || exts.contains(ext)) {
				result.add(file);
			}
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				collectFiles(child, exts, result);
			}
		}
	}
}
