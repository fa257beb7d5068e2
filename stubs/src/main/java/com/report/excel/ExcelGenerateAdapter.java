// Stand-in for the outside report library's Excel generation callbacks.
package com.report.excel;

import java.util.List;
import java.util.Map;

/**
 * Excel 报表生成回调：提供数据集，并在生成后得到结果。
 */
public abstract class ExcelGenerateAdapter {

	/**
	 * 为模板提供数据集，每个数据集生成一张工作表。
	 * @param dataSetName 模板的数据集名（模板文件名去掉扩展名）
	 * @param paramMap 参数（可由调用方补充）
	 * @param enumMap 枚举（可由调用方补充）
	 */
	public abstract List<ReportDataSet> initReportDataSetList(String dataSetName, Map<String, String> paramMap,
			Map<String, String> enumMap);

	/**
	 * 生成结束（成功或失败都会调用）。
	 * @param reportPath 写出的文件；失败时为 null
	 */
	public void afterGenerate(String reportPath) {
	}
}
