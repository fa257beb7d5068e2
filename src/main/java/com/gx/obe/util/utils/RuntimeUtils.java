/*
 * Launches an external program on a file or directory through ProcessBuilder. Both openFIle
 * variants and openDirector first check the target, then pick a program and pass the absolute path
 * to exec. The program is xdg-open by default, or a given executable that findProgram resolves.
 */
package com.gx.obe.util.utils;

import java.io.File;
import java.io.IOException;

/**
 * 用系统程序打开文件或目录（Linux 下为 xdg-open）
 */
public class RuntimeUtils {

	/** 系统默认的打开命令 */
	private static final String OPEN_COMMAND = "xdg-open";

	/** 用系统默认程序打开文件 */
	public static boolean openFIle(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		return exec(OPEN_COMMAND, file.getAbsolutePath());
	}

	/**
	 * 用指定程序打开文件。程序为空或在本机找不到（如 Windows 的 explorer.exe）时用系统默认程序打开。
	 */
	public static boolean openFIle(File file, String exePath) {
		if (file == null || !file.exists()) {
			return false;
		}
		String program = findProgram(exePath);
		if (program == null) {
			return openFIle(file);
		}
		return exec(program, file.getAbsolutePath());
	}

	/** 在文件管理器中打开目录 */
	public static boolean openDirector(String dir) {
		if (dir == null) {
			return false;
		}
		File folder = new File(dir);
		if (!folder.isDirectory()) {
			return false;
		}
		return exec(OPEN_COMMAND, folder.getAbsolutePath());
	}

	/** 程序的可执行路径：绝对/相对路径存在或在 PATH 中能找到时返回，否则 null */
	private static String findProgram(String exePath) {
		if (exePath == null || exePath.trim().isEmpty()) {
			return null;
		}
		File exe = new File(exePath.trim());
		if (exe.isFile() && exe.canExecute()) {
			return exe.getAbsolutePath();
		}
		// A path containing a separator that is not an executable file is not looked up on PATH.
		// Only bare names are searched there, directory by directory in PATH order.
		if (exePath.contains(File.separator)) {
			return null;
		}
		String path = System.getenv("PATH");
		if (path == null) {
			return null;
		}
		for (String dir : path.split(File.pathSeparator)) {
			File candidate = new File(dir, exePath.trim());
			if (candidate.isFile() && candidate.canExecute()) {
				return candidate.getAbsolutePath();
			}
		}
		return null;
	}

	private static boolean exec(String program, String argument) {
		try {
			ProcessBuilder builder = new ProcessBuilder(program, argument);
			builder.redirectErrorStream(true);
			builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			// The process is started and not waited for, so true means only that it launched, not
			// that it opened the file. Its merged output is discarded.
			builder.start();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
