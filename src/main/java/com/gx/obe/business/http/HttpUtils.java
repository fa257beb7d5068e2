/*
 * Builds request URLs for tender projects and posts form parameters to them, returning parsed
 * HttpResponse objects. The getProjectHttpUrl overloads choose a base address; newProjectUrl then
 * joins it with the path and adds the project's parameters. doPost encodes those parameters
 * through formBody, sends them, and hands the body to HttpResponse. The first overload falls back
 * to a configured address, while the other two return null when the server has no address. doPost
 * neither throws nor returns null, so callers check getStatus().
 */
package com.gx.obe.business.http;

import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.web.entity.TransactionServer;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.JsonStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 与交易平台等服务器的 HTTP 交互。项目的服务器地址取自其交易平台服务器记录（TransactionServer.serverUrl），
 * 项目没有服务器记录时取设置 transactionServerUrl。
 */
public class HttpUtils {
	private static final Logger LOG = Logger.getLogger(HttpUtils.class);

	/** 没有交易平台服务器记录时使用的服务器地址（设置项） */
	public static final String DEFAULT_SERVER_URL_KEY = "transactionServerUrl";
	/** 设置项的默认值：本机的替身服务器 */
	public static final String DEFAULT_SERVER_URL = "http://localhost:8090/";

	/**
	 * 交易平台服务器记录
	 * @return 没有时为 null
	 */
	public static TransactionServer getTransactionServer(String serverId) {
		// A null or blank id returns null at once, so the store is never queried with it.
		if (serverId == null || serverId.trim().isEmpty()) {
			return null;
		}
		return JsonStore.of(TransactionServer.class).get(serverId);
	}

	/**
	 * 项目接口地址：项目的交易平台服务器，没有时用设置 transactionServerUrl。不会为 null。
	 * @param path 接口路径（相对服务器地址）
	 */
	public static HttpUrl getProjectHttpUrl(TenderProjectEntity tender, String path) {
		// A null tender, or one whose server record is missing, leaves server null, which leads to
		// the configured default.
		TransactionServer server = tender == null ? null : getTransactionServer(tender.getTransactionServerId());
		// A server with a blank serverUrl also falls back. The setting itself defaults to
		// DEFAULT_SERVER_URL when it is not set.
		String base = server != null && notEmpty(server.getServerUrl()) ? server.getServerUrl()
				: PropertiesUtils.getProperty(DEFAULT_SERVER_URL_KEY, DEFAULT_SERVER_URL);
		return newProjectUrl(base, path, tender, null);
	}

	/**
	 * 项目接口地址
	 * @return 服务器为 null（本地项目）或没有地址时为 null
	 */
	public static HttpUrl getProjectHttpUrl(TenderProjectEntity tender, TransactionServer server, String path) {
		// Unlike the two-argument overload there is no fallback address, so the caller must handle
		// null.
		if (server == null || !notEmpty(server.getServerUrl())) {
			return null;
		}
		return newProjectUrl(server.getServerUrl(), path, tender, null);
	}

	/**
	 * 分包接口地址
	 * @param tenderPack 分包（或单包项目）
	 * @param parent     所属项目，可为 null
	 * @return 服务器为 null 或没有地址时为 null
	 */
	public static HttpUrl getProjectHttpUrl(TenderProjectEntity tenderPack, TenderProjectEntity parent, TransactionServer server,
			String method) {
		if (server == null || !notEmpty(server.getServerUrl())) {
			return null;
		}
		// method serves as the path. parent only changes the tenderNo parameter.
		return newProjectUrl(server.getServerUrl(), method, tenderPack, parent);
	}

	/**
	 * 以表单（UTF-8）POST 参数，解析响应 {"status":..,"data":{..}}。
	 * 连接失败、非 2xx 或无法解析时返回 status 为 false 的响应；不返回 null。
	 */
	public static HttpResponse doPost(HttpUrl httpUrl) {
		// A missing address gives a failed response without opening any connection.
		if (httpUrl == null || !notEmpty(httpUrl.getUrl())) {
			return HttpResponse.failed("请求地址为空");
		}
		HttpURLConnection connection = null;
		try {
			// The body is encoded before the connection opens, so an encoding failure never leaves
			// a half-built request.
			byte[] body = formBody(httpUrl.getAttributs()).getBytes(StandardCharsets.UTF_8);
			connection = (HttpURLConnection) new URL(httpUrl.getUrl()).openConnection();
			// Waits up to 15 seconds to connect and 60 seconds on reads. A timeout surfaces as an
			// IOException and ends as a failed response.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Closing the output stream before getResponseCode ensures the whole body is sent
			// first.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			int code = connection.getResponseCode();
			// A non-2xx code is logged and reported without reading the error body. For example,
			// 404 gives status false with content 'HTTP 404'.
			if (code < 200 || code >= 300) {
				LOG.error(httpUrl + " 返回 " + code);
				return HttpResponse.failed("HTTP " + code);
			}
			try (InputStream in = connection.getInputStream()) {
				return new HttpResponse(readAll(in));
			}
		} catch (IOException | RuntimeException e) {
			LOG.error(httpUrl + " 请求失败", e);
			return HttpResponse.failed(e.getMessage());
		} finally {
			if (connection != null) {
				// Runs on every path, including the early returns inside the try block.
				connection.disconnect();
			}
		}
	}

	/** 服务器地址 + 路径，并带上项目参数（tenderId、tenderNo、packCode、stageId） */
	private static HttpUrl newProjectUrl(String base, String path, TenderProjectEntity tender, TenderProjectEntity parent) {
		// A null path counts as empty, so the URL becomes the base address alone.
		String p = path == null ? "" : path.trim();
		String url;
		// An absolute http or https path is used as is, and base is ignored.
		if (p.startsWith("http://") || p.startsWith("https://")) {
			url = p;
		} else {
			url = (base.endsWith("/") ? base : base + "/") + (p.startsWith("/") ? p.substring(1) : p);
		}
		HttpUrl httpUrl = new HttpUrl(url);
		if (tender != null) {
			httpUrl.setAttribute("tenderId", tender.getId());
			// For a pack, tenderNo carries the parent's number and packCode the pack's own.
			// Without a parent, both hold the same tenderNo.
			httpUrl.setAttribute("tenderNo", parent != null ? parent.getTenderNo() : tender.getTenderNo());
			httpUrl.setAttribute("packCode", tender.getTenderNo());
			// Null fields are still added, and formBody sends them as empty values.
			httpUrl.setAttribute("stageId", tender.getStageId());
		}
		return httpUrl;
	}

	/**
	 * Keys and values are URL-encoded as UTF-8, and a null value gives the key with nothing after
	 * '='. For example, {a=1, b=null} becomes 'a=1&b='.
	 */
	private static String formBody(Map<String, String> attributes) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
			if (entry.getValue() != null) {
				body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		return body.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		// Reads the whole body into memory. readAllBytes needs Java 9 or later.
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static boolean notEmpty(String s) {
		// A string of only whitespace counts as empty.
		return s != null && !s.trim().isEmpty();
	}
}
