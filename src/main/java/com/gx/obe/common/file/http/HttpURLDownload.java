/*
 * Streams a URL to a local file through a sibling .part file; the target is written only by the
 * final move, after a complete read that was not cancelled. Subclasses override downloadStatus to
 * cancel; it is polled once per buffer read, and the optional listener gets a progress message
 * after each write. downLoad reports every failure as false after logging, and deletes the .part
 * file on cancel, size mismatch or exception.
 */
package com.gx.obe.common.file.http;

import com.gx.obe.common.file.download.infer.FileDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;

/**
 * 文件下载（http、https，也支持 ftp 地址）：先写入临时文件，完成后改名为目标文件。
 * 下载过程中轮询 {@link #downloadStatus()}，返回 CANCEL 时中止。
 */
public class HttpURLDownload {
	private static final Logger LOG = Logger.getLogger(HttpURLDownload.class);

	private final String url;
	private final long fileSize;
	private final String saveFile;
	private final FileDownloadListener listener;
	/**
	 * Prefix for log and progress messages; it is never null because the setter maps null to an
	 * empty string.
	 */
	private String messageStartName = "";

	/**
	 * @param url      下载地址
	 * @param fileSize 文件大小，0 表示未知
	 * @param saveFile 保存路径
	 * @param listener 进度监听，可为 null
	 */
	public HttpURLDownload(String url, long fileSize, String saveFile, FileDownloadListener listener) {
		this.url = url;
		this.fileSize = fileSize;
		this.saveFile = saveFile;
		this.listener = listener;
	}

	/**
	 * 下载过程中的状态检查，子类覆盖；返回 CANCEL 取消下载，null 继续
	 */
	public FileDownloadListener.DOWN_STATUS downloadStatus() {
		return null;
	}

	/**
	 * 进度消息前缀
	 */
	public void setMessageStartName(String messageStartName) {
		this.messageStartName = messageStartName == null ? "" : messageStartName;
	}

	/**
	 * 下载
	 * @return 完整下载并保存成功时为 true
	 */
	public boolean downLoad() {
		if (url == null || url.trim().isEmpty() || saveFile == null) {
			return false;
		}
		File target = new File(saveFile);
		File temp = new File(saveFile + ".part");
		URLConnection connection = null;
		try {
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			connection = new URL(url.trim()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			if (connection instanceof HttpURLConnection) {
				// For HTTP(S), getResponseCode sends the request and any status other than 200
				// fails; non-HTTP connections such as ftp skip this check entirely.
				int code = ((HttpURLConnection) connection).getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					LOG.error(messageStartName + "下载失败，HTTP " + code + "：" + url);
					return false;
				}
			}
			// A caller-given fileSize wins over Content-Length; an unknown length (-1) is clamped
			// to 0, which makes percent report kilobytes instead of a percentage.
			long total = fileSize > 0 ? fileSize : Math.max(connection.getContentLengthLong(), 0);
			long done = 0;
			boolean cancelled = false;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					// Polled after each chunk is read but before it is written, so a cancel drops
					// that chunk; the partial temp file is deleted below.
					if (downloadStatus() == FileDownloadListener.DOWN_STATUS.CANCEL) {
						cancelled = true;
						break;
					}
					out.write(buffer, 0, n);
					done += n;
					if (listener != null) {
						listener.progress(messageStartName + "已下载" + percent(done, total), done, total);
					}
				}
			}
			if (cancelled) {
				LOG.info(messageStartName + "下载已取消：" + url);
				temp.delete();
				return false;
			}
			// Size is verified only when the caller supplied one; with fileSize 0, a stream that
			// ends early is accepted as complete.
			if (fileSize > 0 && done != fileSize) {
				LOG.error(messageStartName + "下载不完整（" + done + "/" + fileSize + "）：" + url);
				temp.delete();
				return false;
			}
			// REPLACE_EXISTING lets a repeated download overwrite an earlier file; without it the
			// move would throw when the target exists.
			Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException | RuntimeException e) {
			LOG.error(messageStartName + "下载失败：" + url, e);
			temp.delete();
			return false;
		} finally {
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}

	/**
	 * Example: 5000000 of 20000000 bytes gives 25%; with total 0 and done 5000000 it gives 4882KB;
	 * the percentage is capped at 100 when more bytes arrive than declared.
	 */
	private static String percent(long done, long total) {
		if (total <= 0) {
			return (done / 1024) + "KB";
		}
		return Math.min(100, done * 100 / total) + "%";
	}
}
