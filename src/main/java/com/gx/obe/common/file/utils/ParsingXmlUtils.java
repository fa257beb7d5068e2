/*
 * Reads two kinds of XML from bid files with dom4j: price tables into TableXML rows and cells, and
 * a supplier's structured-data file into Struct objects. Struct parsing turns each struct element
 * into a JSON tree via toJson and moves the four content keys under structContent. It then lets
 * JsonStore.GSON bind the result and overwrites ids and type from the caller's arguments. A
 * missing or unparsable file yields null or an empty list; a struct whose JSON fails to bind is
 * logged and skipped.
 */
package com.gx.obe.common.file.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.components.core.vo.TableXML;
import com.gx.obe.util.utils.XmlUtils;
import com.gx.obe.web.entity.Struct;
import com.gx.obe.web.service.JsonStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 解析投标文件中的 XML。
 * <p>
 * 报价表（明细表、汇总表）：
 * <pre>
 * &lt;table&gt;
 *   &lt;head&gt;&lt;tr&gt;&lt;td colType="price" width="120"&gt;金额&lt;/td&gt;...&lt;/tr&gt;&lt;/head&gt;
 *   &lt;body&gt;&lt;tr isCount="true" subjectTableID="子表ID"&gt;&lt;td&gt;...&lt;/td&gt;...&lt;/tr&gt;...&lt;/body&gt;
 * &lt;/table&gt;
 * </pre>
 * 结构化数据（供应商投标文件目录下的 {@value #STRUCT_XML}）：
 * <pre>
 * &lt;structList&gt;
 *   &lt;struct structType="EQ_BusinessLicense" factorId="可选，只用于该评审项"&gt;
 *     &lt;structState&gt;01&lt;/structState&gt;&lt;reason/&gt;
 *     &lt;businessLicense&gt;&lt;companyName&gt;..&lt;/companyName&gt;&lt;establishDate&gt;2010-01-01&lt;/establishDate&gt;..&lt;/businessLicense&gt;
 *     &lt;attachmentFileList&gt;&lt;attachmentFile&gt;&lt;name&gt;a.pdf&lt;/name&gt;&lt;fileName&gt;营业执照.pdf&lt;/fileName&gt;&lt;/attachmentFile&gt;&lt;/attachmentFileList&gt;
 *   &lt;/struct&gt;
 * &lt;/structList&gt;
 * </pre>
 * 子元素名即属性名（qualification、businessLicense、finance、performance 及其属性）；名称以 List 结尾的元素是列表，
 * 其每个子元素是一项；日期写作 yyyy-MM-dd。
 */
public class ParsingXmlUtils {
	private static final Logger LOG = Logger.getLogger(ParsingXmlUtils.class);

	/** 结构化数据文件名（在供应商投标文件目录下） */
	public static final String STRUCT_XML = "StructData.xml";

	/** 结构化内容的属性（放入 Struct.structContent） */
	private static final String[] CONTENT_KEYS = { "qualification", "businessLicense", "finance", "performance" };

	/**
	 * 解析报价表
	 * @return 文件不存在或无法解析时为 null；表头、表体列表不为 null
	 */
	public static TableXML parsingTableXML(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		Document document = XmlUtils.getXmlDocument(path);
		if (document == null) {
			return null;
		}
		Element root = document.getRootElement();
		TableXML table = new TableXML();
		// A missing head or body element gives an empty list, because parsingTrList returns an
		// empty list for a null parent.
		table.setHeadList(parsingTrList(root.element("head")));
		table.setBodyList(parsingTrList(root.element("body")));
		return table;
	}

	private static List<TableXML.Tr> parsingTrList(Element parent) {
		List<TableXML.Tr> trList = new ArrayList<TableXML.Tr>();
		if (parent == null) {
			return trList;
		}
		for (Element trElement : parent.elements("tr")) {
			TableXML.Tr tr = new TableXML.Tr();
			// Only "true" in any case or "1" counts; any other value, or a missing attribute,
			// gives false.
			tr.setCount("true".equalsIgnoreCase(trElement.attributeValue("isCount")) || "1".equals(trElement.attributeValue("isCount")));
			tr.setSubjectTableID(trElement.attributeValue("subjectTableID"));
			List<Element> tdElements = trElement.elements("td");
			TableXML.Tr.Td[] tds = new TableXML.Tr.Td[tdElements.size()];
			for (int i = 0; i < tds.length; i++) {
				Element tdElement = tdElements.get(i);
				TableXML.Tr.Td td = new TableXML.Tr.Td();
				td.setColType(tdElement.attributeValue("colType"));
				td.setContent(tdElement.getTextTrim());
				// A missing or non-numeric width defaults to 100, e.g. width="abc" gives 100,
				// while width=" 80 " is trimmed and gives 80.
				td.setWidth(toInt(tdElement.attributeValue("width"), 100));
				tds[i] = td;
			}
			tr.setTds(tds);
			trList.add(tr);
		}
		return trList;
	}

	/**
	 * 解析供应商的结构化数据
	 * @param dataType 评审项的数据类型，只取 structType 与之相同的数据；null 时全部
	 * @return 文件不存在或没有匹配的数据时为空列表；每条都填好 tenderId、supplierId、factorId，状态默认 01
	 */
	public static List<Struct> parsingStructXML(String tenderId, String supplierId, String factorId, String dataType) {
		List<Struct> structList = new ArrayList<Struct>();
		String path = FileConstants.getBidFilePath(tenderId, supplierId).concat(STRUCT_XML);
		if (!new File(path).isFile()) {
			return structList;
		}
		Document document = XmlUtils.getXmlDocument(path);
		if (document == null) {
			return structList;
		}
		for (Element element : document.getRootElement().elements("struct")) {
			String structType = element.attributeValue("structType");
			// The structType attribute wins; a child element of that name is used only when the
			// attribute is absent.
			if (structType == null) {
				structType = element.elementTextTrim("structType");
			}
			String onlyFactor = element.attributeValue("factorId");
			// Example: with dataType EQ_BusinessLicense, a struct of any other type is skipped; a
			// struct with factorId="F1" is kept only when the caller's factorId is F1, while a
			// struct without factorId matches any factor.
			if ((dataType != null && !dataType.equals(structType)) || (onlyFactor != null && !onlyFactor.equals(factorId))) {
				continue;
			}
			JsonObject json = toJson(element).getAsJsonObject();
			JsonObject content = new JsonObject();
			// Each content key is removed from the top level and re-added under structContent, so
			// Gson sees those sections only inside structContent.
			for (String key : CONTENT_KEYS) {
				JsonElement value = json.remove(key);
				if (value != null) {
					content.add(key, value);
				}
			}
			json.add("structContent", content);
			// Any id read from the XML is dropped, so the bound Struct never takes its id from the
			// file.
			json.remove("id");
			try {
				Struct struct = JsonStore.GSON.fromJson(json, Struct.class);
				struct.setTenderId(tenderId);
				struct.setSupplierId(supplierId);
				// Caller values overwrite whatever the XML held, so a factorId in the XML only
				// filters and is never stored.
				struct.setFactorId(factorId);
				struct.setStructType(structType);
				if (struct.getStructState() == null || struct.getStructState().isEmpty()) {
					struct.setStructState("01");
				}
				structList.add(struct);
			} catch (RuntimeException e) {
				LOG.error("结构化数据格式错误：" + path, e);
			}
		}
		return structList;
	}

	/** 元素 → JSON：属性和子元素为属性；名称以 List 结尾的元素为数组；叶子元素为文本 */
	private static JsonElement toJson(Element element) {
		List<Element> children = element.elements();
		// A List-named element always becomes an array, even when empty; its own attributes and
		// its children's names are dropped, e.g. attachmentFileList gives an array of {name,
		// fileName} objects.
		if (element.getName().endsWith("List")) {
			JsonArray array = new JsonArray();
			for (Element child : children) {
				array.add(toJson(child));
			}
			return array;
		}
		// A leaf without attributes becomes its trimmed text, e.g. establishDate 2010-01-01 gives
		// the string "2010-01-01".
		if (children.isEmpty() && element.attributeCount() == 0) {
			return new JsonPrimitive(element.getTextTrim());
		}
		JsonObject object = new JsonObject();
		// Attributes are added first, so a child element with the same name replaces the
		// attribute's value; repeated child names outside a List likewise keep only the last one.
		for (Attribute attribute : element.attributes()) {
			object.addProperty(attribute.getName(), attribute.getValue());
		}
		for (Element child : children) {
			String text = child.getTextTrim();
			// Empty leaves are skipped, so they stay absent from the JSON instead of becoming
			// empty strings; empty List elements are still kept as empty arrays.
			if (child.elements().isEmpty() && child.attributeCount() == 0 && text.isEmpty() && !child.getName().endsWith("List")) {
				continue;
			}
			object.add(child.getName(), toJson(child));
		}
		return object;
	}

	private static int toInt(String text, int def) {
		try {
			return text == null ? def : Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
