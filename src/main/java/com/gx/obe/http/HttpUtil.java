/*
 * Fetches a URL with GET and returns the response body as text. IOExceptions and runtime
 * exceptions become a logged error and a null result.
 */
package com.gx.obe.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * 简单 HTTP 请求
 */
public class HttpUtil {
	private static final Logger LOG = Logger.getLogger(HttpUtil.class);

	/**
	 * GET 请求
	 * @return 响应正文（UTF-8）；连接失败或状态码不是 2xx 时为 null
	 */
	public static String get(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Accept-Charset", "UTF-8");
			// This call sends the request. A server that never answers ends in a
			// SocketTimeoutException, caught below, after 15 s without a connection or 30 s
			// without data on a read.
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				LOG.error("GET " + url + " 返回 " + code);
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				// The body is always decoded as UTF-8; the response's own charset is not
				// consulted.
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException | RuntimeException e) {
			LOG.error("GET " + url + " 失败", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
