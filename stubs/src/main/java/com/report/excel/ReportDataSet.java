// Stand-in for the outside report library's Excel data set: parameters, dimensions (lists) and cross data for one sheet.
package com.report.excel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Excel 报表的一张表的数据：参数、维度（列表）和交叉数据（键为两个维度元素的属性值拼接）。
 */
public class ReportDataSet {
	private String fileName;
	private String reportName;
	private final Map<String, Object> params = new LinkedHashMap<>();
	private final Map<String, List<?>> dimensions = new LinkedHashMap<>();
	private final Map<String, Object> crossData = new LinkedHashMap<>();

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** 报表名，也是工作表名 */
	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public void putParam(String name, Object value) {
		params.put(name, value);
	}

	public Map<String, Object> getParams() {
		return params;
	}

	/** 维度：一个列表，模板中按行或按列展开；null 视为空列表 */
	public void putDimension(String name, List<?> list) {
		dimensions.put(name, list == null ? new ArrayList<>() : list);
	}

	public Map<String, List<?>> getDimensions() {
		return dimensions;
	}

	/** 交叉数据 */
	public void putCrossData(Map<String, Object> data) {
		if (data != null) {
			crossData.putAll(data);
		}
	}

	public Map<String, Object> getCrossData() {
		return crossData;
	}
}
