/*
 * Builds a DisciplineDataSet for tender T1 and passes its WordDataSet to WordTemplateReportUtil
 * through an adapter that ignores the template it is given. Generation starts from the shipped
 * EXPERT_COMMITMENT.docx and writes into a new temporary directory. The output is read back with
 * POI: its text must contain the project name and number, and its first table must hold a header
 * row plus one numbered row per bidder.
 */
package com.gx.obe.evaluation.step.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.evaluation.TestRoot;
import com.gx.obe.web.service.TenderProjectService;
import com.report.word.WordDataSet;
import com.report.word.WordGenerateAdapter;
import com.report.word.WordTemplate;
import com.report.word.WordTemplateReportUtil;

/** The discipline/commitment report of the sign-in screen: the shipped template filled with the project's bidders. */
class DisciplineDataSetTest {

	@BeforeEach
	void setUp() {
		TestRoot.reset();
	}

	@Test
	void fillsTheCommitmentTemplateWithEveryBidder() throws Exception {
		DisciplineDataSet dataSet = new DisciplineDataSet();
		dataSet.init(new TenderProjectService().getById("T1"), null);
		// Taken once before generation; the adapter returns this same object.
		final WordDataSet wordDataSet = dataSet.getWordDataSet();
		File template = FileConstants.getResourceFile("EXPERT_COMMITMENT.docx");
		File report = new File(Files.createTempDirectory("commitment").toFile(), "承诺书.docx");

		assertTrue(WordTemplateReportUtil.generate(template.getAbsolutePath(), report.getAbsolutePath(), new WordGenerateAdapter() {
			@Override
			public WordDataSet initDataSet(WordTemplate wordTemplate) {
				return wordDataSet;
			}
		}));

		try (InputStream in = new FileInputStream(report); XWPFDocument document = new XWPFDocument(in)) {
			String text = new XWPFWordExtractor(document).getText();
			assertTrue(text.contains("“办公设备采购项目”（项目编号：GX-2026-001）"), text);
			XWPFTable table = document.getTables().get(0);
			// One header row plus the two bidders.
			assertEquals(3, table.getNumberOfRows());
			assertEquals("1", table.getRow(1).getCell(0).getText());
			assertEquals("甲科技有限公司", table.getRow(1).getCell(1).getText());
			// Column 2 repeats the project number on each bidder row.
			assertEquals("GX-2026-001", table.getRow(1).getCell(2).getText());
			assertEquals("2", table.getRow(2).getCell(0).getText());
			assertEquals("乙贸易有限公司", table.getRow(2).getCell(1).getText());
		}
	}
}
