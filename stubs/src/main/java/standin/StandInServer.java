// Stand-in for the remote services the client talks to (trading platform, credit-china, TianYanCha page, report file server).
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 替身服务器：在 127.0.0.1 上代替交易平台、信用中国、天眼查关系页和报告文件服务器。
 * 保存客户端提交的内容（数据目录中），提供测试人员放进数据目录的内容。
 * <p>
 * 用法：{@code StandInServer <端口> <数据目录>}
 * <p>
 * 接口方法名写在查询串的第一项（如 {@code secondBidPriceHS.do?applySecondBidPrice}），前面的路径不限；
 * 参数取自查询串和表单（UTF-8）。应答为 {"status":true|false,"data":{...}}，数据中的值都是字符串。
 * <pre>
 * 数据目录/
 *   projects/&lt;项目编号 packCode&gt;/
 *     bidBonds.json                    投标保证金 [{mainId,indate,intime,inamount,isBasicAccount}]（测试人员放入）
 *     rebid/&lt;轮次&gt;/apply.json          申请报价时提交的内容（服务器写入）
 *     rebid/&lt;轮次&gt;/&lt;orgCode&gt;.zip      供应商该轮的报价文件（测试人员放入）：BidPrice.xml、附件索引 BidFileIndex.xml
 *                                      （&lt;root&gt;&lt;fileItem&gt;&lt;fileId/&gt;&lt;fileName/&gt;&lt;/fileItem&gt;&lt;/root&gt;）和各附件（名为 fileId 加 fileName 的扩展名）
 *     posted/&lt;方法&gt;-&lt;时间&gt;.json       其他提交的内容（服务器写入）
 *   creditchina/&lt;组织机构 orgId&gt;.json  {code,ifBreakLaw,name,details:[{name,orgno,...}]}（测试人员放入）
 *   tianyancha/&lt;stageId&gt;.html          关系页（测试人员放入）
 *   reports/&lt;tenderId&gt;/report/&lt;文件&gt;    报告文件（测试人员放入；文件服务器地址为 http://127.0.0.1:端口/files/reports）
 * </pre>
 * GET /files/&lt;数据目录中的相对路径&gt; 下载文件，路径后加 .md5 得到其 MD5（十六进制小写）。
 */
public class StandInServer {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	private static final AtomicInteger SEQUENCE = new AtomicInteger();

	private final Path dataFolder;

	StandInServer(Path dataFolder) {
		this.dataFolder = dataFolder;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2 || !args[0].matches("\\d+")) {
			System.err.println("用法：StandInServer <端口> <数据目录>");
			System.exit(2);
		}
		Path dataFolder = Paths.get(args[1]).toAbsolutePath().normalize();
		Files.createDirectories(dataFolder);
		StandInServer standIn = new StandInServer(dataFolder);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", standIn::handle);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("替身服务器 http://127.0.0.1:" + server.getAddress().getPort() + "/ 数据目录 " + dataFolder);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String rawQuery = exchange.getRequestURI().getRawQuery();
			String method = methodName(rawQuery);
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(rawQuery, params);
			if ("POST".equals(exchange.getRequestMethod())) {
				try (InputStream in = exchange.getRequestBody()) {
					parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
				}
			}
			String path = exchange.getRequestURI().getRawPath();
			if (method != null && !path.startsWith("/files/")) {
				dispatch(exchange, method, params);
			} else if (path.startsWith("/files/") && "GET".equals(exchange.getRequestMethod())) {
				String relative = path.substring("/files/".length());
				boolean md5 = relative.endsWith(".md5");
				serveFile(exchange, md5 ? relative.substring(0, relative.length() - ".md5".length()) : relative, md5);
			} else {
				send(exchange, 404, "text/plain; charset=UTF-8", "没有这个地址".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			sendJson(exchange, 500, failure("服务器出错：" + e));
		} finally {
			exchange.close();
		}
	}

	private void dispatch(HttpExchange exchange, String method, Map<String, String> params) throws IOException {
		switch (method) {
		case "applySecondBidPrice":
			sendJson(exchange, 200, applyReBidPrice(params));
			break;
		case "getLastSecondBidPriceList":
			sendJson(exchange, 200, lastReBidPriceList(exchange, params));
			break;
		case "downloadSupplierList":
			sendJson(exchange, 200, bidBonds(params));
			break;
		case "pushDateToVedioPlatForm":
			sendJson(exchange, 200, keepPost(method, params));
			break;
		case "getZhixingList":
			sendJson(exchange, 200, creditList(params.get("ids")));
			break;
		case "getZhixingDetail":
			sendJson(exchange, 200, creditDetail(params.get("creditNo")));
			break;
		case "queryBehindRelationlist":
			relationPage(exchange, params.get("stageId"));
			break;
		default:
			sendJson(exchange, 404, failure("没有这个接口：" + method));
		}
	}

	/** 申请新一轮报价：提交内容存为 rebid/&lt;offerTimes+1&gt;/apply.json，该目录用来放供应商的报价 ZIP */
	private JsonObject applyReBidPrice(Map<String, String> params) throws IOException {
		Path project = projectFolder(params);
		String offerTimes = params.get("offerTimes");
		if (project == null) {
			return failure("没有项目编号（packCode）");
		}
		if (offerTimes == null || !offerTimes.matches("\\d{1,4}") || isEmpty(params.get("offerTitle"))
				|| isEmpty(params.get("offerEndDateTime"))) {
			return failure("缺少 offerTimes、offerTitle 或 offerEndDateTime");
		}
		Path round = project.resolve("rebid").resolve(String.valueOf(Integer.parseInt(offerTimes) + 1));
		Files.createDirectories(round);
		Files.write(round.resolve("apply.json"), GSON.toJson(params).getBytes(StandardCharsets.UTF_8));
		return success(new JsonObject());
	}

	/** 最近一轮（rebid 下编号最大的目录）中供应商的报价 ZIP；该轮申请时指定了供应商的，只列这些供应商 */
	private JsonObject lastReBidPriceList(HttpExchange exchange, Map<String, String> params) throws IOException {
		Path project = projectFolder(params);
		if (project == null) {
			return failure("没有项目编号（packCode）");
		}
		JsonArray list = new JsonArray();
		JsonObject data = new JsonObject();
		data.add("secondBidPriceList", list);
		Path rebid = project.resolve("rebid");
		if (!Files.isDirectory(rebid)) {
			return success(data);
		}
		int lastRound = -1;
		try (Stream<Path> rounds = Files.list(rebid)) {
			for (Path round : (Iterable<Path>) rounds::iterator) {
				String name = round.getFileName().toString();
				if (Files.isDirectory(round) && name.matches("\\d{1,4}")) {
					lastRound = Math.max(lastRound, Integer.parseInt(name));
				}
			}
		}
		if (lastRound < 0) {
			return success(data);
		}
		Path round = rebid.resolve(String.valueOf(lastRound));
		Set<String> orgCodes = null;
		Path apply = round.resolve("apply.json");
		if (Files.isRegularFile(apply)) {
			JsonObject applied = readJson(apply).getAsJsonObject();
			if (applied.has("orgCodes") && applied.get("orgCodes").isJsonPrimitive()
					&& !applied.get("orgCodes").getAsString().isEmpty()) {
				orgCodes = new HashSet<>(Arrays.asList(applied.get("orgCodes").getAsString().split(",")));
			}
		}
		List<Path> zips = new ArrayList<>();
		try (Stream<Path> files = Files.list(round)) {
			files.filter(f -> Files.isRegularFile(f) && f.getFileName().toString().toLowerCase().endsWith(".zip"))
					.sorted().forEach(zips::add);
		}
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
		for (Path zip : zips) {
			String fileName = zip.getFileName().toString();
			String orgCode = fileName.substring(0, fileName.length() - 4);
			if (orgCodes != null && !orgCodes.contains(orgCode)) {
				continue;
			}
			JsonObject file = new JsonObject();
			file.addProperty("downloadUrl", base + encodePath(dataFolder.relativize(zip)));
			file.addProperty("fileName", fileName);
			file.addProperty("fileSize", String.valueOf(Files.size(zip)));
			JsonArray files = new JsonArray();
			files.add(file);
			JsonObject supplier = new JsonObject();
			supplier.addProperty("offerOrgCode", orgCode);
			supplier.add("secondBidPriceAttFiles", files);
			list.add(supplier);
		}
		return success(data);
	}

	/** 投标保证金：projects/&lt;项目&gt;/bidBonds.json；没有该文件时 data 中没有 supplierBidList */
	private JsonObject bidBonds(Map<String, String> params) throws IOException {
		Path project = projectFolder(params);
		if (project == null) {
			return failure("没有项目编号（packCode）");
		}
		JsonObject data = new JsonObject();
		Path file = project.resolve("bidBonds.json");
		if (Files.isRegularFile(file)) {
			data.add("supplierBidList", stringValues(readJson(file)));
		}
		return success(data);
	}

	/** 保存提交内容：projects/&lt;项目&gt;/posted/&lt;方法&gt;-&lt;时间&gt;.json */
	private JsonObject keepPost(String method, Map<String, String> params) throws IOException {
		Path project = projectFolder(params);
		if (project == null) {
			return failure("没有项目编号（packCode）");
		}
		Path posted = project.resolve("posted");
		Files.createDirectories(posted);
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
		Files.write(posted.resolve(method + "-" + time + "-" + SEQUENCE.incrementAndGet() + ".json"),
				GSON.toJson(params).getBytes(StandardCharsets.UTF_8));
		return success(new JsonObject());
	}

	/** 失信被执行人列表：ids 中每个组织机构的 creditchina/&lt;id&gt;.json（没有文件的不列） */
	private JsonObject creditList(String ids) throws IOException {
		JsonArray list = new JsonArray();
		if (ids != null) {
			for (String id : ids.split(",")) {
				String orgId = id.trim();
				if (!isSafeName(orgId)) {
					continue;
				}
				Path file = dataFolder.resolve("creditchina").resolve(orgId + ".json");
				if (Files.isRegularFile(file)) {
					JsonObject record = readJson(file).getAsJsonObject();
					JsonObject item = new JsonObject();
					for (String key : new String[] { "code", "ifBreakLaw", "name" }) {
						item.add(key, stringValues(record.get(key)));
					}
					list.add(item);
				}
			}
		}
		JsonObject data = new JsonObject();
		data.add("zhiXingSupplierList", list);
		return success(data);
	}

	/** 失信详情：code 等于 creditNo 的记录的 details */
	private JsonObject creditDetail(String creditNo) throws IOException {
		JsonArray details = new JsonArray();
		Path folder = dataFolder.resolve("creditchina");
		if (creditNo != null && Files.isDirectory(folder)) {
			try (Stream<Path> files = Files.list(folder)) {
				for (Path file : (Iterable<Path>) files.sorted()::iterator) {
					if (!file.getFileName().toString().endsWith(".json")) {
						continue;
					}
					JsonObject record = readJson(file).getAsJsonObject();
					JsonElement code = record.get("code");
					if (code != null && code.isJsonPrimitive() && creditNo.equals(code.getAsString()) && record.has("details")) {
						details = stringValues(record.get("details")).getAsJsonArray();
						break;
					}
				}
			}
		}
		JsonObject data = new JsonObject();
		data.add("zhiXingDetailList", details);
		return success(data);
	}

	/** 天眼查关系页：tianyancha/&lt;stageId&gt;.html */
	private void relationPage(HttpExchange exchange, String stageId) throws IOException {
		Path file = isSafeName(stageId) ? dataFolder.resolve("tianyancha").resolve(stageId + ".html") : null;
		if (file != null && Files.isRegularFile(file)) {
			send(exchange, 200, "text/html; charset=UTF-8", Files.readAllBytes(file));
		} else {
			String html = "<html><head><meta charset=\"UTF-8\"></head><body><p>没有该项目阶段的关联关系数据。</p></body></html>";
			send(exchange, 404, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 数据目录中的文件，或其 MD5 */
	private void serveFile(HttpExchange exchange, String rawRelative, boolean md5) throws IOException {
		// 路径中的 + 是字符本身，不是空格
		Path file = dataFolder.resolve(URLDecoder.decode(rawRelative.replace("+", "%2B"), StandardCharsets.UTF_8)).normalize();
		if (!file.startsWith(dataFolder) || !Files.isRegularFile(file)) {
			send(exchange, 404, "text/plain; charset=UTF-8", "没有这个文件".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (md5) {
			send(exchange, 200, "text/plain; charset=UTF-8", md5(file).getBytes(StandardCharsets.UTF_8));
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, Files.size(file));
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file, out);
		}
	}

	/** 请求中的项目文件夹：packCode，其次 tenderNo */
	private Path projectFolder(Map<String, String> params) {
		String key = !isEmpty(params.get("packCode")) ? params.get("packCode") : params.get("tenderNo");
		return isSafeName(key) ? dataFolder.resolve("projects").resolve(key.trim()) : null;
	}

	/** 查询串的第一项不含 "=" 时为方法名 */
	private static String methodName(String rawQuery) {
		if (rawQuery == null || rawQuery.isEmpty()) {
			return null;
		}
		String first = rawQuery.split("&", 2)[0];
		return first.isEmpty() || first.contains("=") ? null : URLDecoder.decode(first, StandardCharsets.UTF_8);
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** 可用作一个文件名：非空，不含路径分隔符，不是 . 或 .. */
	private static boolean isSafeName(String name) {
		if (name == null) {
			return false;
		}
		String trimmed = name.trim();
		return !trimmed.isEmpty() && !trimmed.equals(".") && !trimmed.equals("..") && !trimmed.contains("/")
				&& !trimmed.contains("\\") && !trimmed.contains(File.separator) && trimmed.indexOf('\0') < 0;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** JSON 中的数字、布尔值转为字符串（客户端按字符串读取） */
	private static JsonElement stringValues(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return JsonNull.INSTANCE;
		}
		if (element.isJsonPrimitive()) {
			return new JsonPrimitive(element.getAsString());
		}
		if (element.isJsonArray()) {
			JsonArray array = new JsonArray();
			element.getAsJsonArray().forEach(item -> array.add(stringValues(item)));
			return array;
		}
		JsonObject object = new JsonObject();
		element.getAsJsonObject().entrySet().forEach(entry -> object.add(entry.getKey(), stringValues(entry.getValue())));
		return object;
	}

	private static JsonElement readJson(Path file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader);
		}
	}

	private static String encodePath(Path relative) {
		StringBuilder path = new StringBuilder();
		for (Path segment : relative) {
			if (path.length() > 0) {
				path.append('/');
			}
			path.append(URLEncoder.encode(segment.toString(), StandardCharsets.UTF_8).replace("+", "%20"));
		}
		return path.toString();
	}

	private static String md5(Path file) throws IOException {
		try (InputStream in = new DigestInputStream(Files.newInputStream(file), MessageDigest.getInstance("MD5"))) {
			in.transferTo(OutputStream.nullOutputStream());
			StringBuilder hex = new StringBuilder();
			for (byte b : ((DigestInputStream) in).getMessageDigest().digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonObject success(JsonObject data) {
		JsonObject result = new JsonObject();
		result.addProperty("status", true);
		result.add("data", data);
		return result;
	}

	private static JsonObject failure(String message) {
		JsonObject result = new JsonObject();
		result.addProperty("status", false);
		result.addProperty("message", message);
		result.add("data", new JsonObject());
		return result;
	}

	private static void sendJson(HttpExchange exchange, int code, JsonObject body) throws IOException {
		send(exchange, code, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
