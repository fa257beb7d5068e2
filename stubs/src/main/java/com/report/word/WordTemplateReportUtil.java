// Stand-in for the outside report library's Word generator: fills a .docx template with a data set on POI.
package com.report.word;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;
import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;

import com.report.util.FreemarkerUtil;

/**
 * 按模板生成 Word 报表（.docx）。
 * <p>
 * 模板写法：段落和表格中的 {@code ${参数}}、{@code ${参数.属性}} 换成数据集中的值（没有的值为空）；
 * 表格中某一行引用了值为 List 的参数（如 {@code ${supplierList.supplierName}}）时，该行按 List 的元素逐个重复，
 * 每行中的 {@code ${supplierList.xxx}} 取当前元素的属性，List 为空时该行去掉。
 */
public final class WordTemplateReportUtil {
	private static final Logger LOG = Logger.getLogger(WordTemplateReportUtil.class);

	private WordTemplateReportUtil() {
	}

	/**
	 * 生成报表。先由 adapter 提供数据，写出文件后调用 onGenerate，最后不论成败调用 afterGenerate。
	 * @param templatePath 模板
	 * @param reportPath 输出文件（目录不存在时创建）
	 * @return 是否生成
	 */
	public static boolean generate(String templatePath, String reportPath, WordGenerateAdapter adapter) {
		boolean generated = false;
		try (InputStream in = new FileInputStream(templatePath); XWPFDocument document = new XWPFDocument(in)) {
			WordDataSet dataSet = adapter.initDataSet(new WordTemplate());
			Map<String, Object> params = dataSet == null ? new HashMap<>() : dataSet.getParams();
			fillBody(document, params);
			for (XWPFHeader header : document.getHeaderList()) {
				fillBody(header, params);
			}
			for (XWPFFooter footer : document.getFooterList()) {
				fillBody(footer, params);
			}
			File reportFile = new File(reportPath);
			if (reportFile.getParentFile() != null) {
				reportFile.getParentFile().mkdirs();
			}
			try (OutputStream out = new FileOutputStream(reportFile)) {
				document.write(out);
			}
			generated = true;
			adapter.onGenerate(reportPath);
		} catch (Exception e) {
			LOG.error("生成 Word 报表失败：" + templatePath + " -> " + reportPath, e);
		}
		adapter.afterGenerate(generated, reportPath);
		return generated;
	}

	private static void fillBody(IBody body, Map<String, Object> params) {
		for (XWPFParagraph paragraph : body.getParagraphs()) {
			fillParagraph(paragraph, params);
		}
		for (XWPFTable table : body.getTables()) {
			fillTable(table, params);
		}
	}

	private static void fillTable(XWPFTable table, Map<String, Object> params) {
		int rowIndex = 0;
		while (rowIndex < table.getRows().size()) {
			XWPFTableRow row = table.getRow(rowIndex);
			String listName = findListName(row, params);
			if (listName == null) {
				fillRow(row, params);
				rowIndex++;
				continue;
			}
			List<?> list = (List<?>) params.get(listName);
			CTRow templateRow = (CTRow) row.getCtRow().copy();
			for (int i = 0; i < list.size(); i++) {
				XWPFTableRow newRow = new XWPFTableRow((CTRow) templateRow.copy(), table);
				Map<String, Object> model = new HashMap<>(params);
				model.put(listName, list.get(i));
				fillRow(newRow, model);
				// addRow 把这一行的 XML 复制进表格
				table.addRow(newRow, rowIndex + 1 + i);
			}
			table.removeRow(rowIndex);
			rowIndex += list.size();
		}
	}

	/** 行中引用的第一个 List 参数名，没有时为 null */
	private static String findListName(XWPFTableRow row, Map<String, Object> params) {
		for (XWPFTableCell cell : row.getTableCells()) {
			Matcher matcher = FreemarkerUtil.INTERPOLATION.matcher(cell.getText());
			while (matcher.find()) {
				String name = matcher.group(1).trim().split("\\.")[0];
				if (params.get(name) instanceof List) {
					return name;
				}
			}
		}
		return null;
	}

	private static void fillRow(XWPFTableRow row, Map<String, Object> model) {
		for (XWPFTableCell cell : row.getTableCells()) {
			for (XWPFParagraph paragraph : cell.getParagraphs()) {
				fillParagraph(paragraph, model);
			}
			for (XWPFTable table : cell.getTables()) {
				fillTable(table, model);
			}
		}
	}

	/**
	 * 填充一段：完整落在一个文字片段里的 ${...} 就地替换，保留格式；跨片段的，把整段文字合成一个 run（用第一个 run 的格式）。
	 */
	private static void fillParagraph(XWPFParagraph paragraph, Map<String, Object> model) {
		List<XWPFRun> runs = paragraph.getRuns();
		if (runs.isEmpty() || paragraph.getText().indexOf("${") < 0) {
			return;
		}
		StringBuilder all = new StringBuilder();
		for (XWPFRun run : runs) {
			for (int pos = 0; pos < run.getCTR().sizeOfTArray(); pos++) {
				String text = run.getText(pos);
				if (text != null && FreemarkerUtil.INTERPOLATION.matcher(text).find()) {
					text = FreemarkerUtil.fill(text, model);
					run.setText(text, pos);
				}
				all.append(text == null ? "" : text);
			}
		}
		if (all.indexOf("${") < 0) {
			return;
		}
		CTRPr format = runs.get(0).getCTR().isSetRPr() ? (CTRPr) runs.get(0).getCTR().getRPr().copy() : null;
		for (int i = runs.size() - 1; i >= 0; i--) {
			paragraph.removeRun(i);
		}
		XWPFRun run = paragraph.createRun();
		if (format != null) {
			run.getCTR().setRPr(format);
		}
		run.setText(FreemarkerUtil.fill(all.toString(), model));
	}
}
