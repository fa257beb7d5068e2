/*
 * Reads evaluation opinions from the first sheet of an .xlsx workbook and saves them as
 * SupplierEvaluationFactor records for one tender, reporting progress and outcome through the
 * wrapped callback. run matches each row's factor name in column 1 to a factor code, and each
 * column's header in row 5 to a supplier id. It builds those lookups from the tender's open-bid
 * suppliers and evaluation factors. Existing records are grouped by factor code and then supplier
 * id and reused, so the batch save updates them rather than adding new ones. The supplier and
 * factor lists can be set through the setters before run; otherwise run fetches them.
 */
package com.gx.obe.evaluation.step.thread;

import com.gx.obe.business.entity.SupplierEvaluationFactor;
import com.gx.obe.common.widget.thread.MyRunnable;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.service.SupplierEvaluationFactorService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.utils.MessageCallBack;

/**
 * 线程类导入清标文件中的评审意见
 */
public class ImportSupplierFactorOpinionThread extends MyRunnable {
	
	/**
	 * Each instance creates its own service objects, which run uses for the lookups and for the
	 * final batch save.
	 */
	private SupplierService supplierService = new SupplierService();
	private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	private SupplierEvaluationFactorService supplierEvaluationFactorService = new
			SupplierEvaluationFactorService();
	
	private final String excelFilePath;
	private final MessageCallBack callBack;
	private final String tenderId;
	/**
	 * Optional inputs set through the setters; when CollectionUtils.isNull holds for either list,
	 * run replaces it with a query by tenderId.
	 */
	private List<Supplier> supplierList;
	private List<EvaluationFactor> factorList;

	/**
	 * 构造函数
	 * 
	 * @param tenderId
	 *            项目id
	 * @param excelFilePath
	 *            excel文件路径
	 * @param callBack
	 *            状态回调
	 */
	public ImportSupplierFactorOpinionThread(String tenderId, String excelFilePath,
			CallBack callBack) {
		this.tenderId = tenderId;
		this.excelFilePath = excelFilePath;
		// The caller's callback is wrapped in a MessageCallBack, and run reports all its messages
		// and its finishing call through this wrapper.
		this.callBack = new MessageCallBack(callBack);
	}

	@Override
	public void run() {

		// 使用 workbook加载excel文件
		XSSFWorkbook xssfWorkbook = null;
		try {
			// Any exception while opening the file is swallowed and leaves the workbook null,
			// which the check below reports to the user.
			xssfWorkbook = new XSSFWorkbook(excelFilePath);
		} catch (Exception e) {
		}

		if (xssfWorkbook == null) {
			callBack.callBackMsg(false, "文件格式异常，请检查所选模板是否有误！");
			// after() is called on this early exit as well as at the end of run, so the callback's
			// finishing step is reached even when the file cannot be opened.
			callBack.after();
			return;
		}

		// 第几张表
		int sheetIndex = 0;
		// 供应商名称所在的行索引
		int titleSupplierIndex = 5;
		// 因素名称所在列索引
		int titleFactorIndex = 1;

		callBack.callBackMsg("开始导入清标评议意见!");

		// 获取开标成功的投标供应商
		if (CollectionUtils.isNull(supplierList)) {
			supplierList = supplierService.getOpenBidSuccessByParentId(tenderId);
		}

		// 获取评标因素
		if (CollectionUtils.isNull(factorList)) {
			factorList = evaluationFactorService.getFactorListByTenderId(tenderId);
		}

		// 获取供应商名称--供应商id集合
		Map<String, String> supplierIdMap = getSupplierIdMap(supplierList);

		// 获取清标评议意见名称--清标评议意见评审代码集合
		Map<String, String> factorCodeMap = getFactorCodeMap(factorList);

		// 构造清标评议意见--业务数据集合
		Map<String, Map<String, SupplierEvaluationFactor>> OpinionSupplierIdMapFactorCodeMap = getOpinionSupplierIdMapFactorCodeMap();

		// The layout is fixed: sheet 0, supplier names across row index 5, factor names down
		// column index 1, and each opinion where a factor row crosses a supplier column.
		Sheet sheet = xssfWorkbook.getSheetAt(sheetIndex);
		Row supplierRow = sheet.getRow(titleSupplierIndex);
		List<SupplierEvaluationFactor> opinionList = new ArrayList<SupplierEvaluationFactor>();

		// getLastRowNum is the index of the last row, so adding 1 makes the bound inclusive; for a
		// last row index of 20, rows 6 to 20 are read. A row whose column-1 text matches no factor
		// name is skipped.
		for (int rowIndex = titleSupplierIndex + 1; rowIndex < sheet.getLastRowNum() + 1; rowIndex++) {
			Row row = sheet.getRow(rowIndex);
			if (row != null) {
				Cell factorCell = row.getCell(titleFactorIndex);
				String factorName = getStringCellValue(factorCell);
				String factorCode = factorCodeMap.get(factorName);
				if (factorCode != null) {
					// 获取投标供应商--清标评议意见集合
					Map<String, SupplierEvaluationFactor> OpinionSupplierIdMap = OpinionSupplierIdMapFactorCodeMap
							.get(factorCode);
					if (OpinionSupplierIdMap == null) {
						OpinionSupplierIdMap = new HashMap<String, SupplierEvaluationFactor>();
						OpinionSupplierIdMapFactorCodeMap.put(factorCode, OpinionSupplierIdMap);
					}

					// 遍历行，解析每个供应商的评标意见
					for (int cellIndex = titleFactorIndex + 1; cellIndex < row.getLastCellNum(); cellIndex++) {
						Cell supplierCell = supplierRow == null ? null : supplierRow.getCell(cellIndex);
						String supplierName = getStringCellValue(supplierCell);
						String supplierId = supplierIdMap.get(supplierName);
						if (supplierId != null) {
							// 获取已有的供应商评标因素
							SupplierEvaluationFactor opinion = OpinionSupplierIdMap
									.get(supplierId);
							// A new record is put into the map even if its cell later proves
							// blank, but only records with a non-blank value are added to
							// opinionList and saved.
							if (opinion == null) {
								opinion = new SupplierEvaluationFactor();
								opinion.setTenderId(tenderId);
								opinion.setSupplierId(supplierId);
								opinion.setFactorCode(factorCode);
								OpinionSupplierIdMap.put(supplierId, opinion);
							}

							Cell cell = row.getCell(cellIndex);
							String cellValue = getStringCellValue(cell);
							if (cellValue != null && cellValue.trim().length() > 0) {
								// Opinions longer than 2000 characters keep only their first 2000.
								if (cellValue.length() > 2000) {
									cellValue = cellValue.substring(0, 2000);
								}
								opinion.setOpinion(cellValue);
								opinionList.add(opinion);
							}
						}
					}
				}
			}
		}

		if (CollectionUtils.isNull(opinionList)) {
			callBack.callBackMsg(false, "未检测到可导入的评议意见，请检查所选模板是否有误！");
		} else {
			// 保存评议意见
			int sccessCount = supplierEvaluationFactorService.batchSaveOrUpdate(opinionList,
					new String[] { "opinion" });

			if (sccessCount > 0) {
				callBack.callBackMsg(true, "导入成功！");
			} else {
				callBack.callBackMsg(false, "导入失败！");
			}
		}

		// revert closes the package without writing anything back to the Excel file; after() then
		// signals completion.
		xssfWorkbook.getPackage().revert();
		callBack.after();
	}

	/**
	 * 获取供应商名称--供应商id集合
	 * 
	 * @param supplierList
	 *            供应商集合
	 * @return 供应商名称--供应商id集合
	 */
	private Map<String, String> getSupplierIdMap(List<Supplier> supplierList) {
		// Maps supplier name to id. When two suppliers share a name, the later one in the list
		// wins. A null or empty list gives an empty map, so no column can match.
		Map<String, String> supplierIdMap = new HashMap<String, String>();
		if (CollectionUtils.isNotNull(supplierList)) {
			for (Supplier supplier : supplierList) {
				supplierIdMap.put(supplier.getSupplierName(), supplier.getId());
			}
			return supplierIdMap;
		} else {
			return supplierIdMap;
		}
	}

	/**
	 * 获取清标评议意见名称--清标评议意见评审代码集合
	 * 
	 * @param factorList
	 *            清标评议意见集合
	 * @return 清标评议意见名称--清标评议意见评审代码集合
	 */
	private Map<String, String> getFactorCodeMap(List<EvaluationFactor> factorList) {
		// Maps factor name to code, with later duplicates overwriting earlier ones. An empty map
		// means no row can match.
		Map<String, String> factorCodeMap = new HashMap<String, String>();
		if (CollectionUtils.isNotNull(factorList)) {
			for (EvaluationFactor evaluationFactor : factorList) {
				factorCodeMap.put(evaluationFactor.getFactorName(), evaluationFactor.getFactorCode());
			}
			return factorCodeMap;
		} else {
			return factorCodeMap;
		}
	}

	/**
	 * 构造清标评议意见--业务集合
	 * 
	 * @return 清标评议意见评审代码--业务集合集合
	 */
	private Map<String, Map<String, SupplierEvaluationFactor>> getOpinionSupplierIdMapFactorCodeMap() {
		// Loads every existing record for the tender and groups it by factor code, then by
		// supplier id, so that run can find the record for a row and column and update it in
		// place.
		List<SupplierEvaluationFactor> evalFactorResultList = supplierEvaluationFactorService
				.getEntityListByTenderId(tenderId);
		if (CollectionUtils.isNull(evalFactorResultList)) {
			return new HashMap<String, Map<String, SupplierEvaluationFactor>>();
		} else {
			Map<String, Map<String, SupplierEvaluationFactor>> opinionSupplierIdMapFactorCodeMap = 
					new HashMap<String, Map<String, SupplierEvaluationFactor>>();
			for (SupplierEvaluationFactor supplierEvaluationFactor : evalFactorResultList) {
				String factorCode = supplierEvaluationFactor.getFactorCode();
				String supplierId = supplierEvaluationFactor.getSupplierId();
				if (opinionSupplierIdMapFactorCodeMap.containsKey(factorCode)) {
					opinionSupplierIdMapFactorCodeMap.get(factorCode).put(supplierId, supplierEvaluationFactor);
				} else {
					Map<String, SupplierEvaluationFactor> opinionSupplierIdMap = new HashMap<String, SupplierEvaluationFactor>();
					opinionSupplierIdMap.put(supplierId, supplierEvaluationFactor);
					opinionSupplierIdMapFactorCodeMap.put(factorCode, opinionSupplierIdMap);
				}
			}
			return opinionSupplierIdMapFactorCodeMap;
		}
	}

	/**
	 * 获取Excel单元格的值
	 * 
	 * @param cell
	 *            Excel单元格对象
	 * @return 单元格的值
	 */
	private String getStringCellValue(Cell cell) {

		// Turns any cell into text for name matching and for the stored opinion. A null cell gives
		// null, and a blank cell gives an empty string that run skips. Error and unknown cells
		// return fixed marker strings, and numbers print as doubles, for example "12.0".
		if (cell == null) {
			return null;
		}

		switch (cell.getCellType()) {
		// 公式
		case Cell.CELL_TYPE_FORMULA:
			// Formula cells yield their cached result, and numeric values print as a
			// double, so 12 becomes "12.0"; a supplier or factor name stored that way matches only
			// a name written the same.
			switch (cell.getCachedFormulaResultType()) {
			case Cell.CELL_TYPE_NUMERIC:
				return Double.toString(cell.getNumericCellValue());
			case Cell.CELL_TYPE_STRING:
				return cell.getStringCellValue();
			case Cell.CELL_TYPE_BOOLEAN:
				return Boolean.toString(cell.getBooleanCellValue());
			default:
				return "非法字符";
			}

		// 数字
		case Cell.CELL_TYPE_NUMERIC:
			return Double.toString(cell.getNumericCellValue());

		// 字符串
		case Cell.CELL_TYPE_STRING:
			return cell.getStringCellValue();

		case Cell.CELL_TYPE_BOOLEAN:
			return Boolean.toString(cell.getBooleanCellValue());

		// 空值
		case Cell.CELL_TYPE_BLANK:
			return "";

		// 故障
		case Cell.CELL_TYPE_ERROR:
			return "非法字符";

		// 未知类型
		default:
			return "未知类型";
		}
	}

	/**
	 * @param supplierList
	 *            the supplierList to set
	 */
	public void setSupplierList(List<Supplier> supplierList) {
		// Lets a caller supply the suppliers so that run skips its own query; it takes effect only
		// if called before run.
		this.supplierList = supplierList;
	}

	/**
	 * @param factorList
	 *            the factorList to set
	 */
	public void setEvaluationFactorList(List<EvaluationFactor> factorList) {
		// Lets a caller supply the evaluation factors so that run skips its own query; it takes
		// effect only if called before run.
		this.factorList = factorList;
	}

}
