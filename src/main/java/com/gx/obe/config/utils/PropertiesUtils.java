/*
 * Keeps one cached Properties object for config.properties under the product root, and reloads it
 * whenever the file's last-modified time differs from the one recorded at the last load. Every
 * public read goes through the synchronized get, which calls load. saveProperty edits the same
 * cached object, then store writes it through a temporary file and records the new file time, so
 * the next read does not reload what was just written. The fields properties, loadedModified and
 * loadFailed are shared state, and the code touches them only while holding the class lock.
 */
package com.gx.obe.config.utils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.apache.log4j.Logger;

import com.gx.obe.common.file.enumeration.FileConstants;

/**
 * 本地设置：产品根目录下的 config.properties（UTF-8）。
 * <ul>
 * <li>getProperty / saveProperty：键名原样，如 pdfActiveType、multyPriceName</li>
 * <li>getEnum：可自定义的显示名称，键名前加 "enum."，如 enum.billFactor</li>
 * <li>getWebserviceProperty：服务器接口路径，键名前加 "webservice."，如 webservice.applyReBidPrice</li>
 * </ul>
 * 键不存在时返回调用方给出的默认值。文件在外部修改后下次读取时重新加载。
 */
public class PropertiesUtils {

	/** 设置文件名 */
	public static final String CONFIG_FILE_NAME = "config.properties";

	/**
	 * Prefixed keys live in the same file as plain keys, so getProperty("enum.x", d) and
	 * getEnum("x", d) read the same entry.
	 */
	private static final String ENUM_PREFIX = "enum.";
	private static final String WEBSERVICE_PREFIX = "webservice.";

	private static final Logger LOG = Logger.getLogger(PropertiesUtils.class);

	/**
	 * Null until the first load. The null check in load forces the first read, and -1 only marks
	 * that no file time has been recorded yet.
	 */
	private static Properties properties;
	private static long loadedModified = -1;
	/**
	 * True when the last load hit a read error. saveProperty then does not write, so an unreadable
	 * file is not overwritten by a cached set that holds little more than the changed key.
	 */
	private static boolean loadFailed;

	/** 设置值，不存在时返回 def */
	public static String getProperty(String key, String def) {
		return get(key, def);
	}

	/** 保存设置并立即写入文件（写入失败或设置文件无法读取时只记日志，本次运行中仍生效）；value 为 null 时删除该键 */
	public static synchronized void saveProperty(String key, String value) {
		Properties props = load();
		if (value == null) {
			props.remove(key);
		} else {
			props.setProperty(key, value);
		}
		if (loadFailed) {
			LOG.error("设置文件无法读取，未写入 " + getConfigFile().getAbsolutePath());
			return;
		}
		store(props);
	}

	/** 可自定义的显示名称（键 enum.&lt;key&gt;），不存在时返回 def */
	public static String getEnum(String key, String def) {
		return get(ENUM_PREFIX + key, def);
	}

	/** 服务器接口路径（键 webservice.&lt;key&gt;），不存在时返回 def */
	public static String getWebserviceProperty(String key, String def) {
		return get(WEBSERVICE_PREFIX + key, def);
	}

	private static synchronized String get(String key, String def) {
		if (key == null) {
			return def;
		}
		return load().getProperty(key, def);
	}

	private static File getConfigFile() {
		return new File(FileConstants.PRODUCT_ROOT + CONFIG_FILE_NAME);
	}

	/** 读取设置文件（文件未变时用缓存） */
	private static Properties load() {
		File file = getConfigFile();
		// A missing file maps to time 0. Deleting the file after a load therefore triggers a
		// reload into an empty set, and reads fall back to their defaults.
		long modified = file.isFile() ? file.lastModified() : 0;
		if (properties == null || modified != loadedModified) {
			Properties props = new Properties();
			boolean failed = false;
			if (file.isFile()) {
				try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
					props.load(reader);
				} catch (IOException | IllegalArgumentException e) {
					// 无法读取时按空设置处理，调用方得到默认值
					failed = true;
					LOG.error("无法读取设置文件 " + file.getAbsolutePath(), e);
				}
			}
			properties = props;
			// Recorded even after a failed read, so the same broken file is not read and logged
			// again on every call until its time changes.
			loadedModified = modified;
			loadFailed = failed;
		}
		return properties;
	}

	/** 先写临时文件再替换，避免写到一半的文件 */
	private static void store(Properties props) {
		File file = getConfigFile();
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// The temp file sits beside the target, so the move replaces the file within the same
		// directory.
		File temp = new File(file.getPath() + ".tmp");
		try {
			try (Writer writer = Files.newBufferedWriter(temp.toPath(), StandardCharsets.UTF_8)) {
				props.store(writer, null);
			}
			Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// Records the new time so the next load sees no change and keeps the in-memory set
			// instead of reading the file back.
			loadedModified = file.lastModified();
		} catch (IOException e) {
			// Removes the partly written temp file. The cached values stay changed in memory for
			// this run.
			temp.delete();
			LOG.error("无法保存设置文件 " + file.getAbsolutePath(), e);
		}
	}
}
