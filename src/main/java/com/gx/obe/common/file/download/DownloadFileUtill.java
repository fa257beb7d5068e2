/*
 * Downloads a file from the file server, building its URL from the configured base address plus
 * the encoded server path. On the UI thread, startDownloadFileSync runs the download on a worker
 * thread and keeps the event loop going behind a progress dialog until the worker ends. On any
 * other thread it downloads inline.
 */
package com.gx.obe.common.file.download;

import com.gx.obe.common.file.http.HttpURLDownload;
import com.gx.obe.common.widget.dialog.ProgressDialog;
import com.gx.obe.config.utils.PropertiesUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.eclipse.swt.widgets.Display;

/**
 * 从文件服务器下载文件。服务器地址取设置 {@value #FILE_SERVER_URL_KEY}。
 */
public class DownloadFileUtill {
	/** 文件服务器地址的设置项 */
	public static final String FILE_SERVER_URL_KEY = "fileServerUrl";
	/** 设置项的默认值：本机的替身服务器 */
	public static final String DEFAULT_FILE_SERVER_URL = "http://localhost:8090/file";

	/**
	 * 同步下载：在界面线程调用时显示等待对话框并继续处理界面事件，下载完成后返回；在其他线程调用时直接下载。
	 * @param serverPath      服务器上的路径，如 /tenderId/report/文件名
	 * @param fileName        保存的文件名
	 * @param saveDir         保存目录
	 * @param progressMessage 等待提示
	 * @return 是否下载成功
	 */
	public static boolean startDownloadFileSync(String serverPath, String fileName, String saveDir, String progressMessage) {
		final String url = getFileUrl(serverPath);
		final File target = new File(saveDir, fileName);
		Display display = Display.getCurrent();
		// No Display on this thread means it is not the UI thread, so the download runs inline and
		// blocks.
		if (display == null) {
			return new HttpURLDownload(url, 0, target.getAbsolutePath(), null).downLoad();
		}
		// A one-element array lets the anonymous Runnable hand its result back.
		final boolean[] result = new boolean[1];
		final ProgressDialog dialog = new ProgressDialog(display.getActiveShell(), progressMessage);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					result[0] = new HttpURLDownload(url, 0, target.getAbsolutePath(), null).downLoad();
				} finally {
					if (!display.isDisposed()) {
						display.asyncExec(new Runnable() {
							public void run() {
								dialog.close();
							}
						});
					}
				}
			}
		}, "download " + fileName);
		thread.setDaemon(true);
		thread.start();
		dialog.open();
		// 用户提前关闭了等待对话框时继续等待下载结束
		while (thread.isAlive()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result[0];
	}

	/**
	 * 文件服务器上某路径的下载地址（路径各段按 UTF-8 编码）
	 */
	public static String getFileUrl(String serverPath) {
		String base = PropertiesUtils.getProperty(FILE_SERVER_URL_KEY, DEFAULT_FILE_SERVER_URL);
		// One trailing slash is removed so joining never doubles it.
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		StringBuilder url = new StringBuilder(base);
		// Empty segments are skipped, so /T1//report/ and T1/report give the same URL; a null path
		// returns the bare base.
		for (String segment : (serverPath == null ? "" : serverPath).split("/")) {
			if (!segment.isEmpty()) {
				url.append('/').append(encode(segment));
			}
		}
		return url.toString();
	}

	private static String encode(String segment) {
		try {
			// URLEncoder writes a space as +, which only means space in a query string, so it
			// becomes %20 for a path: a b.pdf gives a%20b.pdf.
			return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// The JVM always supports UTF-8, so this branch is not expected to run.
			return segment;
		}
	}
}
