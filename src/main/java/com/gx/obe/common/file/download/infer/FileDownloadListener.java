package com.gx.obe.common.file.download.infer;

/**
 * 文件下载进度监听
 */
public interface FileDownloadListener {

	/** 下载状态：下载过程中返回 CANCEL 表示取消 */
	enum DOWN_STATUS {
		CANCEL
	}

	/**
	 * 下载进度
	 * @param message    进度消息
	 * @param downloaded 已下载字节数
	 * @param total      总字节数，未知时为 0
	 */
	void progress(String message, long downloaded, long total);
}
