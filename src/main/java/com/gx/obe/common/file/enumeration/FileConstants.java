/*
 * Builds every local path under one product root, resolved once at class load from the obe.root
 * system property or from user.dir plus obe-data, and copies bundled classpath resources into that
 * tree when they are missing. The path helpers only concatenate strings and never touch the disk;
 * getResourceFile and the static block are the only parts that write files. Static fields
 * initialize in textual order, so PRODUCT_ROOT must stay declared before TEMP_FOLDER and before
 * the static block that calls getResourceFile.
 */
package com.gx.obe.common.file.enumeration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.gx.obe.config.utils.PropertiesUtils;

/**
 * 本地文件布局。所有路径都在产品根目录 PRODUCT_ROOT 之下：
 * <pre>
 * PRODUCT_ROOT/
 *   config.properties              设置（PropertiesUtils）
 *   resource/                      模板、说明文件等资源
 *   temp/                          临时文件
 *   report/&lt;tenderId&gt;/             报告文件
 *   bidfile/&lt;tenderId&gt;/&lt;supplierId&gt;/  投标文件
 *   biddingfile/&lt;tenderId&gt;/        招标文件
 *   rebidprice/&lt;tenderId&gt;/&lt;轮次&gt;/&lt;orgCode&gt;/  多轮报价文件
 *   wasteClause/wasteClause.xml    默认废标条款
 * </pre>
 */
public class FileConstants {

	/**
	 * Must stay declared first: File.separator is not a compile-time constant, so if SEP sat below
	 * PRODUCT_ROOT it would still be null while initProductRoot runs.
	 */
	private static final String SEP = File.separator;

	/** 产品根目录，以分隔符结尾：系统属性 obe.root，默认为工作目录下的 obe-data */
	public static final String PRODUCT_ROOT = initProductRoot();

	/** 资源目录名（位于 PRODUCT_ROOT 下） */
	public static final String RESOURCE_FOLDER = "resource";

	/** 临时目录，以分隔符结尾 */
	public static final String TEMP_FOLDER = PRODUCT_ROOT + "temp" + SEP;

	/** 报告文件目录名（本地位于 PRODUCT_ROOT 下；也用于服务器路径 /tenderId/REPORT_FILE_FOLDER/文件名） */
	public static final String REPORT_FILE_FOLDER = "report";

	/** 默认废标条款目录名（位于安装目录下） */
	public static final String DEFAULT_WASTE_CLAUSE_FOLDER = "wasteClause";

	/** 多轮报价：文件索引 */
	public static final String BID_FILE_INDEX_XML = "BidFileIndex.xml";

	/** 多轮报价：报价文件 */
	public static final String BID_PRICE_XML = "BidPrice.xml";

	/** 投标文件中的响应点文件 */
	public static final String PSD_XML = "psd.xml";

	/** 投标文件中的特征码文件 */
	public static final String FEATURE_IDENTIFY = "FeatureIdentify.xml";

	/** 招标文件的文件名（不含扩展名） */
	public static final String PURCHASEFILE = "PurchaseFile";

	public static final String PDF = ".pdf";
	public static final String DOC = ".doc";
	public static final String DOCX = ".docx";

	/** 资源在类路径中的目录：getResourceFile 在产品根目录中找不到资源时从这里取出 */
	private static final String CLASSPATH_RESOURCE_FOLDER = "/" + RESOURCE_FOLDER + "/";

	/**
	 * Example: obe.root set to " /data/obe " is trimmed to /data/obe, made absolute, and given a
	 * trailing separator, giving /data/obe/; a blank or missing property falls back to the working
	 * directory plus obe-data.
	 */
	private static String initProductRoot() {
		String root = System.getProperty("obe.root");
		if (root == null || root.trim().isEmpty()) {
			root = System.getProperty("user.dir") + SEP + "obe-data";
		}
		root = new File(root.trim()).getAbsolutePath();
		return root.endsWith(SEP) ? root : root + SEP;
	}

	/** 项目的投标文件目录，以分隔符结尾 */
	public static String getBidFilePath(String tenderId) {
		// tenderId is concatenated unchecked, so a null id becomes the path segment "null".
		return PRODUCT_ROOT + "bidfile" + SEP + tenderId + SEP;
	}

	/** 供应商的投标文件目录，以分隔符结尾 */
	public static String getBidFilePath(String tenderId, String supplierId) {
		return getBidFilePath(tenderId) + supplierId + SEP;
	}

	/** 项目的招标文件目录，以分隔符结尾 */
	public static String getBiddingFilePath(String tenderId) {
		return PRODUCT_ROOT + "biddingfile" + SEP + tenderId + SEP;
	}

	/** 项目的多轮报价文件目录，以分隔符结尾 */
	public static String getReBidPriceFilePath(String tenderId) {
		return PRODUCT_ROOT + "rebidprice" + SEP + tenderId + SEP;
	}

	/** 项目的报告文件目录（不以分隔符结尾） */
	public static String getReportFilePath(String tenderId) {
		// Unlike the other directory helpers, this path has no trailing separator, so callers must
		// add one before appending a file name.
		return PRODUCT_ROOT + REPORT_FILE_FOLDER + SEP + tenderId;
	}

	/**
	 * 资源文件 PRODUCT_ROOT/resource/name。文件不存在而程序自带（类路径 /resource/name）时，先取出到该位置。
	 */
	public static File getResourceFile(String name) {
		File file = new File(PRODUCT_ROOT + RESOURCE_FOLDER + SEP + name);
		// Extraction happens only when the file is missing; an existing copy is never refreshed
		// from the classpath, so edits made in the product root survive.
		if (!file.exists()) {
			try (InputStream in = FileConstants.class.getResourceAsStream(CLASSPATH_RESOURCE_FOLDER + name)) {
				if (in != null) {
					// The result of mkdirs is not checked; if it fails, Files.copy throws and the
					// catch below leaves the file absent.
					file.getParentFile().mkdirs();
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (IOException e) {
				// 取不出时按不存在处理，调用方检查 exists()
			}
		}
		return file;
	}

	/**
	 * 程序自带的默认废标条款放在安装目录（产品根目录）的 DEFAULT_WASTE_CLAUSE_FOLDER 下，读取处按该路径取；
	 * 天眼查核查说明直接按 PRODUCT_ROOT/resource/ 读取，也先取出
	 */
	static {
		// Runs once on first initialization of the class, so the first use of any method or of
		// PRODUCT_ROOT can write these files to disk.
		getResourceFile("TIANYAN_CHECK_NOTE.pdf");
		// The waste clause file lives outside resource/, so it is extracted here with the same
		// copy-if-missing steps as getResourceFile rather than through that method.
		File wasteClause = new File(PRODUCT_ROOT + DEFAULT_WASTE_CLAUSE_FOLDER + SEP + "wasteClause.xml");
		if (!wasteClause.exists()) {
			try (InputStream in = FileConstants.class.getResourceAsStream("/" + DEFAULT_WASTE_CLAUSE_FOLDER + "/wasteClause.xml")) {
				if (in != null) {
					wasteClause.getParentFile().mkdirs();
					Files.copy(in, wasteClause.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (IOException e) {
				// 取不出时没有默认条款
			}
		}
	}

	/** 外部 BT 下载程序的路径：设置 utorrentPath，未设置时为 ""（用系统默认程序打开） */
	public static String getUtorrentRoot() {
		return PropertiesUtils.getProperty("utorrentPath", "");
	}
}
