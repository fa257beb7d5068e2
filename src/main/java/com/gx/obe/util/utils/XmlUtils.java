/*
 * Loads XML files into dom4j documents and cleans text for element content. Failures give null or
 * an empty string instead of errors.
 */
package com.gx.obe.util.utils;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * XML 读取（dom4j）
 */
public class XmlUtils {

	/** 读取 XML 文件；文件不存在或无法解析时返回 null */
	public static Document getXmlDocument(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			// createDefault 关闭了外部实体
			SAXReader reader = SAXReader.createDefault();
			reader.setEncoding("UTF-8");
			return reader.read(file);
		} catch (DocumentException e) {
			return null;
		}
	}

	/** 作为元素文本：null 返回 ""，并去掉 XML 不允许的控制字符 */
	public static String getXmlText(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\t' || c == '\n' || c == '\r' || c >= 0x20 && c != 0xFFFE && c != 0xFFFF) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
