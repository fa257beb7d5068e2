/*
 * Adds a pre-evaluation step (type 16) and one opinion, then fills the shipped
 * ClearBidCommentContent.xlsx template through ExcelReportUtil, whose adapter builds a
 * ClearCommentsDataSet for tender T1 and all its suppliers. The workbook it writes is flattened to
 * text, with "|" after each cell and a newline after each row. The test then looks for the
 * supplier names, the factor names and the opinion, and checks that no "${" placeholder is left.
 */
package com.gx.obe.evaluation.step.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.gx.obe.business.entity.SupplierEvaluationFactor;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.evaluation.TestRoot;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.SupplierEvaluationFactorService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.report.excel.ReportDataSet;
import com.report.excel.ExcelGenerateAdapter;
import com.report.excel.ExcelReportUtil;

/** The pre-evaluation opinions export: the shipped template filled with suppliers × factors and the opinions */
class ClearCommentsDataSetTest {

	/**
	 * JUnit makes a new directory for each test, so the report does not outlive it.
	 */
	@TempDir
	File out;

	@BeforeEach
	void setUp() {
		TestRoot.reset();
		// Every factor whose id starts with "F2" gets bid type "02", the same type the step is
		// given below.
		JsonStore.raw("EvaluationFactor").modify(row -> JsonStore.str(row, "id").startsWith("F2"), row -> row.addProperty("evalBidType", "02"));
		EvaluationStep step = new EvaluationStep();
		step.setTenderId("T1");
		step.setStepType("16");
		step.setStepName("预评审");
		step.setSortNo(7);
		step.setRoleType("00");
		step.setEvalBidType("02");
		step.setEvaluationParam("FACTOR_TYPE", 4);
		new EvaluationStepService().saveEvaluationStep(step);
		// One opinion, by S2 on factor F22; its text must show up in the report.
		SupplierEvaluationFactor opinion = new SupplierEvaluationFactor();
		opinion.setTenderId("T1");
		opinion.setSupplierId("S2");
		opinion.setFactorCode("F22");
		opinion.setOpinion("售后服务承诺期限不明确");
		new SupplierEvaluationFactorService().insert(opinion);
	}

	@Test
	void templateIsFilledWithTheOpinionOfEachSupplierOnEachFactor() throws Exception {
		File report = new File(out, "意见.xlsx");
		boolean done = ExcelReportUtil.generate(FileConstants.getResourceFile("ClearBidCommentContent.xlsx").getPath(), report.getPath(),
				new ExcelGenerateAdapter() {
					@Override
					public List<ReportDataSet> initReportDataSetList(String dataSetName, Map<String, String> paramMap, Map<String, String> enumMap) {
						ClearCommentsDataSet dataSet = new ClearCommentsDataSet();
						dataSet.init(new TenderProjectService().getById("T1"));
						dataSet.setSupplierList(new SupplierService().getAllSupplierList("T1"));
						return dataSet.getDateSetList(paramMap, enumMap);
					}
				});
		assertTrue(done);
		StringBuilder text = new StringBuilder();
		try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(report))) {
			assertEquals(1, book.getNumberOfSheets());
			Sheet sheet = book.getSheetAt(0);
			for (Row row : sheet) {
				for (Cell cell : row) {
					text.append(cell.toString()).append('|');
				}
				text.append('\n');
			}
		}
		String all = text.toString();
		// The whole sheet text is passed as the message so that a failure shows what was written.
		assertTrue(all.contains("甲科技有限公司") && all.contains("乙贸易有限公司"), all);
		assertTrue(all.contains("技术方案") && all.contains("售后服务"), all);
		assertTrue(all.contains("售后服务承诺期限不明确"), all);
		// No "${" left means every placeholder in the template was replaced.
		assertTrue(!all.contains("${"), all);
	}
}
