// Stand-in for the outside Word-to-PDF converter: runs LibreOffice (headless) where it is installed.
package com.gx.pdf.utils.transfer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * 文档转 PDF：调用 {@code libreoffice --headless --convert-to pdf}，结果与原文件同目录同名（.pdf）。
 */
public final class TransferUtils {
	private static final Logger LOG = Logger.getLogger(TransferUtils.class);
	/** 单次转换最长等待时间（秒） */
	private static final long TIMEOUT_SECONDS = 180;

	private TransferUtils() {
	}

	/**
	 * 转换为 PDF。
	 * @param filePath Word 等文档路径
	 * @return 生成的 PDF；文件不存在、本机没有 LibreOffice 或转换失败时为 null
	 */
	public static File convert2PDF(String filePath) {
		File source = filePath == null ? null : new File(filePath).getAbsoluteFile();
		if (source == null || !source.isFile()) {
			return null;
		}
		File folder = source.getParentFile();
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		File pdf = new File(folder, (dot > 0 ? name.substring(0, dot) : name) + ".pdf");
		if (pdf.equals(source)) {
			return pdf;
		}
		ProcessBuilder builder = new ProcessBuilder("libreoffice", "--headless", "--convert-to", "pdf", "--outdir",
				folder.getAbsolutePath(), source.getAbsolutePath());
		builder.redirectErrorStream(true);
		builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		// 旧的同名 PDF 先删掉，转换后存在的即新生成的
		if (pdf.exists() && !pdf.delete()) {
			LOG.error("无法覆盖已有的 PDF：" + pdf);
			return null;
		}
		try {
			Process process = builder.start();
			if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				process.destroyForcibly();
				LOG.error("转换 PDF 超时：" + source);
				return null;
			}
			if (process.exitValue() != 0 || !pdf.isFile()) {
				LOG.error("转换 PDF 失败（退出码 " + process.exitValue() + "）：" + source);
				return null;
			}
			return pdf;
		} catch (IOException e) {
			// 本机没有 libreoffice
			LOG.error("无法运行 libreoffice：" + e.getMessage());
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
