package com.gx.obe.web.service;

import com.gx.obe.common.file.download.DownloadFileUtill;
import com.gx.obe.http.HttpUtil;

/**
 * 文件服务器上报告文件的 MD5：GET 文件地址加 ".md5"（与文件同名的校验值文件），取其中第一个词。
 */
public class ReportFileService {

	/**
	 * @param serverPath 服务器上的路径，如 /tenderId/report/文件名
	 * @return 小写十六进制 MD5；取不到时为 null
	 */
	public String getFileMD5(String serverPath) {
		if (serverPath == null) {
			return null;
		}
		String body = HttpUtil.get(DownloadFileUtill.getFileUrl(serverPath) + ".md5");
		if (body == null || body.trim().isEmpty()) {
			return null;
		}
		return body.trim().split("\\s+")[0].toLowerCase();
	}
}
