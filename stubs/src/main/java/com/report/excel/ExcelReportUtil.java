// Stand-in for the outside report library's Excel generator: fills an .xlsx/.xls template with data sets on POI.
package com.report.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;

import com.report.util.FreemarkerUtil;

/**
 * 按模板生成 Excel 报表。
 * <p>
 * 模板的第一张工作表是样板，每个数据集复制一张，以报表名命名。单元格中可写：
 * <ul>
 * <li>{@code ${参数}}：数据集参数，另有 {@code ${fileName}}、{@code ${reportName}}；</li>
 * <li>{@code ${down:维度.属性}}：所在行按该维度的元素向下重复，取当前元素的属性；{@code ${down:维度.#}} 为序号（从 1 起）；</li>
 * <li>{@code ${across:维度.属性}}：所在列按该维度的元素向右重复；</li>
 * <li>{@code ${cross:维度A.属性+维度B.属性}}：交叉数据，键为两处属性值的拼接（如因素 id + 供应商 id）。</li>
 * </ul>
 * 每张表最多一个向下维度（第一处 down 所在行）和一个向右维度（第一处 across 所在列）；维度为空时该行或列去掉。
 * 单元格只含一个 ${...} 且值为数字时写成数字。
 */
public final class ExcelReportUtil {
	private static final Logger LOG = Logger.getLogger(ExcelReportUtil.class);
	private static final Pattern MARKER = Pattern.compile("\\$\\{(?:(down|across|cross):)?([^}]*)\\}");

	private ExcelReportUtil() {
	}

	/**
	 * 生成报表，最后不论成败调用 adapter.afterGenerate（失败时参数为 null）。
	 * @param templatePath 模板
	 * @param reportPath 输出文件（目录不存在时创建）
	 * @return 是否生成
	 */
	public static boolean generate(String templatePath, String reportPath, ExcelGenerateAdapter adapter) {
		String written = null;
		try (InputStream in = new FileInputStream(templatePath); Workbook workbook = WorkbookFactory.create(in)) {
			String dataSetName = new File(templatePath).getName().replaceFirst("\\.[^.]*$", "");
			List<ReportDataSet> dataSets = adapter.initReportDataSetList(dataSetName, new HashMap<>(), new HashMap<>());
			if (dataSets == null || dataSets.isEmpty()) {
				fillSheet(workbook.getSheetAt(0), new ReportDataSet());
			} else {
				for (int i = 0; i < dataSets.size(); i++) {
					Sheet sheet = workbook.cloneSheet(0);
					String name = sheetName(workbook, dataSets.get(i));
					workbook.setSheetName(workbook.getSheetIndex(sheet), name);
					workbook.setSheetOrder(name, i + 1);
					fillSheet(sheet, dataSets.get(i));
				}
				workbook.removeSheetAt(0);
				workbook.setActiveSheet(0);
				workbook.setSelectedTab(0);
			}
			File reportFile = new File(reportPath);
			if (reportFile.getParentFile() != null) {
				reportFile.getParentFile().mkdirs();
			}
			try (OutputStream out = new FileOutputStream(reportFile)) {
				workbook.write(out);
			}
			written = reportPath;
		} catch (Exception e) {
			LOG.error("生成 Excel 报表失败：" + templatePath + " -> " + reportPath, e);
		}
		adapter.afterGenerate(written);
		return written != null;
	}

	/** 合法且不重复的工作表名 */
	private static String sheetName(Workbook workbook, ReportDataSet dataSet) {
		String base = dataSet.getReportName() != null ? dataSet.getReportName() : dataSet.getFileName();
		base = WorkbookUtil.createSafeSheetName(base == null || base.trim().isEmpty() ? "Sheet" : base.trim());
		String name = base;
		for (int n = 2; workbook.getSheet(name) != null; n++) {
			String suffix = "(" + n + ")";
			name = base.substring(0, Math.min(base.length(), 31 - suffix.length())) + suffix;
		}
		return name;
	}

	/** 模板中的一个单元格 */
	private static final class TemplateCell {
		CellStyle style;
		CellType type;
		String text;
		double number;
		boolean bool;
	}

	private static void fillSheet(Sheet sheet, ReportDataSet dataSet) {
		// 读出样板
		TreeMap<Integer, TreeMap<Integer, TemplateCell>> grid = new TreeMap<>();
		Map<Integer, Short> heights = new HashMap<>();
		int maxColumn = -1;
		int downRow = -1;
		int acrossColumn = -1;
		String downName = null;
		String acrossName = null;
		for (Row row : sheet) {
			TreeMap<Integer, TemplateCell> cells = new TreeMap<>();
			grid.put(row.getRowNum(), cells);
			heights.put(row.getRowNum(), row.getHeight());
			for (Cell cell : row) {
				TemplateCell templateCell = new TemplateCell();
				templateCell.style = cell.getCellStyle();
				templateCell.type = cell.getCellTypeEnum();
				switch (templateCell.type) {
				case NUMERIC:
					templateCell.number = cell.getNumericCellValue();
					break;
				case BOOLEAN:
					templateCell.bool = cell.getBooleanCellValue();
					break;
				case FORMULA:
					templateCell.text = cell.getCellFormula();
					break;
				case STRING:
					templateCell.text = cell.getStringCellValue();
					Matcher matcher = MARKER.matcher(templateCell.text);
					while (matcher.find()) {
						String dimension = matcher.group(2).trim().split("[.+]")[0].trim();
						if ("down".equals(matcher.group(1)) && downName == null) {
							downRow = row.getRowNum();
							downName = dimension;
						} else if ("across".equals(matcher.group(1)) && acrossName == null) {
							acrossColumn = cell.getColumnIndex();
							acrossName = dimension;
						}
					}
					break;
				default:
					break;
				}
				cells.put(cell.getColumnIndex(), templateCell);
				maxColumn = Math.max(maxColumn, cell.getColumnIndex());
			}
		}
		Map<Integer, Integer> widths = new HashMap<>();
		for (int column = 0; column <= maxColumn; column++) {
			widths.put(column, sheet.getColumnWidth(column));
		}
		List<CellRangeAddress> merged = new ArrayList<>(sheet.getMergedRegions());
		for (int i = sheet.getNumMergedRegions() - 1; i >= 0; i--) {
			sheet.removeMergedRegion(i);
		}
		List<Row> oldRows = new ArrayList<>();
		sheet.forEach(oldRows::add);
		for (Row row : oldRows) {
			sheet.removeRow(row);
		}

		List<?> downList = dimension(dataSet, downName);
		List<?> acrossList = dimension(dataSet, acrossName);
		Axis rows = new Axis(downRow, downName == null ? 1 : downList.size());
		Axis columns = new Axis(acrossColumn, acrossName == null ? 1 : acrossList.size());
		Map<String, Object> params = new HashMap<>(dataSet.getParams());
		params.put("fileName", dataSet.getFileName());
		params.put("reportName", dataSet.getReportName());
		Context context = new Context(dataSet, params, downName, downList, acrossName, acrossList);

		// 写出展开后的内容
		for (Map.Entry<Integer, TreeMap<Integer, TemplateCell>> rowEntry : grid.entrySet()) {
			int templateRow = rowEntry.getKey();
			for (int i = 0; i < rows.count(templateRow); i++) {
				Row row = sheet.createRow(rows.start(templateRow) + i);
				row.setHeight(heights.get(templateRow));
				context.down = templateRow == downRow ? i : -1;
				for (Map.Entry<Integer, TemplateCell> cellEntry : rowEntry.getValue().entrySet()) {
					int templateColumn = cellEntry.getKey();
					for (int j = 0; j < columns.count(templateColumn); j++) {
						context.across = templateColumn == acrossColumn ? j : -1;
						writeCell(row.createCell(columns.start(templateColumn) + j), cellEntry.getValue(), context);
					}
				}
			}
		}
		for (int column = 0; column <= maxColumn; column++) {
			for (int j = 0; j < columns.count(column); j++) {
				sheet.setColumnWidth(columns.start(column) + j, widths.get(column));
			}
		}
		for (CellRangeAddress region : merged) {
			int firstRow = rows.start(region.getFirstRow());
			int lastRow = rows.start(region.getLastRow()) + rows.count(region.getLastRow()) - 1;
			int firstColumn = columns.start(region.getFirstColumn());
			int lastColumn = columns.start(region.getLastColumn()) + columns.count(region.getLastColumn()) - 1;
			if (firstRow <= lastRow && firstColumn <= lastColumn && (firstRow < lastRow || firstColumn < lastColumn)) {
				sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, firstColumn, lastColumn));
			}
		}
	}

	private static List<?> dimension(ReportDataSet dataSet, String name) {
		List<?> list = name == null ? null : dataSet.getDimensions().get(name);
		return list == null ? Collections.emptyList() : list;
	}

	/** 一个方向上的展开：样板中第 index 行（列）展开为 count 行（列），其后的整体后移 */
	private static final class Axis {
		private final int index;
		private final int size;

		Axis(int index, int size) {
			this.index = index;
			this.size = size;
		}

		int start(int template) {
			return index < 0 || template <= index ? template : template + size - 1;
		}

		int count(int template) {
			return template == index ? size : 1;
		}
	}

	/** 填值所需的数据和当前位置 */
	private static final class Context {
		final ReportDataSet dataSet;
		final Map<String, Object> params;
		final String downName;
		final List<?> downList;
		final String acrossName;
		final List<?> acrossList;
		int down = -1;
		int across = -1;

		Context(ReportDataSet dataSet, Map<String, Object> params, String downName, List<?> downList,
				String acrossName, List<?> acrossList) {
			this.dataSet = dataSet;
			this.params = params;
			this.downName = downName;
			this.downList = downList;
			this.acrossName = acrossName;
			this.acrossList = acrossList;
		}

		/** 维度引用 "维度.属性" 在当前位置的值 */
		Object element(String reference) {
			String[] parts = reference.trim().split("\\.", 2);
			int index;
			List<?> list;
			if (parts[0].equals(downName)) {
				index = down;
				list = downList;
			} else if (parts[0].equals(acrossName)) {
				index = across;
				list = acrossList;
			} else {
				return null;
			}
			if (index < 0 || index >= list.size()) {
				return null;
			}
			if (parts.length == 1) {
				return list.get(index);
			}
			if ("#".equals(parts[1].trim())) {
				return index + 1;
			}
			return FreemarkerUtil.getValue("e." + parts[1], Collections.singletonMap("e", list.get(index)));
		}

		Object value(String kind, String expression) {
			if (kind == null) {
				return FreemarkerUtil.getValue(expression, params);
			}
			if (!"cross".equals(kind)) {
				return element(expression);
			}
			StringBuilder key = new StringBuilder();
			for (String part : expression.split("\\+")) {
				key.append(FreemarkerUtil.toText(element(part)));
			}
			return dataSet.getCrossData().get(key.toString());
		}
	}

	private static void writeCell(Cell cell, TemplateCell templateCell, Context context) {
		cell.setCellStyle(templateCell.style);
		switch (templateCell.type) {
		case NUMERIC:
			cell.setCellValue(templateCell.number);
			return;
		case BOOLEAN:
			cell.setCellValue(templateCell.bool);
			return;
		case FORMULA:
			cell.setCellFormula(templateCell.text);
			return;
		case STRING:
			break;
		default:
			return;
		}
		String text = templateCell.text;
		Matcher matcher = MARKER.matcher(text);
		if (matcher.matches()) {
			Object value = context.value(matcher.group(1), matcher.group(2));
			if (value instanceof Number) {
				cell.setCellValue(((Number) value).doubleValue());
			} else {
				cell.setCellValue(FreemarkerUtil.toText(value));
			}
			return;
		}
		StringBuffer result = new StringBuffer();
		matcher.reset();
		while (matcher.find()) {
			matcher.appendReplacement(result,
					Matcher.quoteReplacement(FreemarkerUtil.toText(context.value(matcher.group(1), matcher.group(2)))));
		}
		matcher.appendTail(result);
		cell.setCellValue(result.toString());
	}
}
