// Stand-in for the outside report library's Word data set: the named values a Word template is filled with.
package com.report.word;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Word 报表数据：参数名到值。值为 List 时，模板中引用它的表格行按元素逐行重复。
 */
public class WordDataSet {
	private final Map<String, Object> params = new LinkedHashMap<>();

	public void putParam(String name, Object value) {
		params.put(name, value);
	}

	/** 全部参数 */
	Map<String, Object> getParams() {
		return params;
	}
}
