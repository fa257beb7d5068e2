/*
 * Drives the pre-evaluation opinion screens through UiDriver and checks what
 * ImportSupplierFactorOpinionThread stores and shows. setUp builds a step of type 16 with a group
 * and a stored F21 opinion for each of S1 and S2. The first two tests export a workbook through
 * ClearCommentsDataSet and edit it with POI. They then run the thread the way each screen starts
 * it and read the stored opinions back through SupplierEvaluationFactorService. The third test
 * writes a SelfEvaluates.xml into S1's bid folder and clicks the self-opinion link. tearDown
 * disposes the window and deletes that file.
 */
package com.gx.obe.evaluation.step.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.RectangleRadioButton;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.gx.obe.business.entity.SupplierEvaluationFactor;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.widget.dialog.MessageViewDialog;
import com.gx.obe.evaluation.TestRoot;
import com.gx.obe.evaluation.UiDriver;
import com.gx.obe.evaluation.step.composite.FactorOpinionComposite;
import com.gx.obe.evaluation.step.dataset.ClearCommentsDataSet;
import com.gx.obe.evaluation.step.resutl.composite.PreEvaluationResultComposite;
import com.gx.obe.evaluation.step.review.composite.PreEvaluationComposite;
import com.gx.obe.message.Messages;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationGroup;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.SupplierEvaluationFactorService;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.evaluation.EvaluationGroupService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.report.excel.ExcelGenerateAdapter;
import com.report.excel.ExcelReportUtil;
import com.report.excel.ReportDataSet;

/**
 * Pre-evaluation (step 16) opinions imported from .xlsx: a workbook written by the program's own export, edited,
 * imported with the thread started as the two screens start it (the path is the one the file dialog would return).
 */
class ImportSupplierFactorOpinionThreadTest {

	/**
	 * JUnit gives each test a fresh folder; the exported workbook and the hand-made bad files are
	 * written here.
	 */
	@TempDir
	File out;
	/**
	 * Stays null until a test opens the window, which is why tearDown checks it.
	 */
	private UiDriver ui;
	/**
	 * The step saved in setUp; its id ties the groups to it, and every test opens it with runStep.
	 */
	private EvaluationStep step;

	@BeforeEach
	void setUp() {
		// Each test starts from the same test data; the factor change and the inserts below build
		// on it.
		TestRoot.reset();
		// the technical factors F21 技术方案 and F22 售后服务 are reviewed by the technical group
		JsonStore.raw("EvaluationFactor").modify(row -> JsonStore.str(row, "id").startsWith("F2"), row -> row.addProperty("evalBidType", "02"));
		step = new EvaluationStep();
		step.setTenderId("T1");
		step.setStepType("16");
		step.setStepName("预评审");
		step.setSortNo(7);
		step.setRoleType("00");
		step.setEvalBidType("02");
		step.setEvaluationParam("FACTOR_TYPE", 4);
		// Saved before the groups are built, because each group takes step.getId().
		new EvaluationStepService().saveEvaluationStep(step);
		List<EvaluationGroup> groups = new ArrayList<EvaluationGroup>();
		// Each supplier gets a group for U1 and an F21 opinion only; S2 has no F22 opinion until
		// the first import adds one.
		for (String supplierId : new String[] { "S1", "S2" }) {
			EvaluationGroup group = new EvaluationGroup();
			group.setTenderId("T1");
			group.setStepId(step.getId());
			group.setSupplierId(supplierId);
			group.setUserId("U1");
			group.setEvalBidType("02");
			groups.add(group);
			SupplierEvaluationFactor opinion = new SupplierEvaluationFactor();
			opinion.setTenderId("T1");
			opinion.setSupplierId(supplierId);
			opinion.setFactorCode("F21");
			opinion.setOpinion(supplierId + " 技术方案需澄清");
			new SupplierEvaluationFactorService().insert(opinion);
		}
		// The groups are saved together after the loop, once both exist.
		new EvaluationGroupService().batchSave(groups);
	}

	@AfterEach
	void tearDown() {
		// A test that fails before creating its UiDriver leaves ui null.
		if (ui != null) {
			ui.dispose();
		}
		// the product root outlives the test: other screens would list this bid file
		new File(FileConstants.getBidFilePath("T1", "S1"), "SelfEvaluates.xml").delete();
	}

	@Test
	void exportedOpinionsEditedInExcelAreImportedAndShown() throws Exception {
		// closeDialogs runs the action, dismisses the dialogs it raises within 3000 ms and records
		// their texts in ui.closed; false opens the review screen rather than the result screen.
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step, false));
		PreEvaluationComposite view = UiDriver.find(ui.window.getParentComposite(), PreEvaluationComposite.class);
		FactorOpinionComposite opinions = UiDriver.find(view, FactorOpinionComposite.class);
		// The export uses the screen's own supplier and factor lists, as the screen's export
		// would.
		File file = exportAndEdit(opinions.getSupplierList(), opinions.getEvaluationFactorList());

		// PreEvaluationComposite.importOpinionResultAction: save the screen, import with its lists, refresh
		opinions.saveOpinionAction(false);
		// Passing the composite makes importAs hand the thread the screen's lists before it
		// starts.
		String shown = importAs(view, file.getPath(), opinions);
		assertTrue(shown.contains("导入成功"), shown);
		// Checks the edited C7, the untouched S2 F21 cell and the new D8 cell, each against the
		// store.
		assertEquals("S1 技术方案已澄清", opinion("S1", "F21"));
		assertEquals("S2 技术方案需澄清", opinion("S2", "F21"));
		assertEquals("S2 售后服务承诺期限不明确", opinion("S2", "F22"));

		// A MouseUp on the second control of the left panel makes the screen add a new
		// FactorOpinionComposite, and the newest one is the last child of their shared parent.
		Composite left = (Composite) view.getChildren()[0];
		left.getChildren()[1].notifyListeners(SWT.MouseUp, new Event());
		Control[] tabs = UiDriver.find(view, FactorOpinionComposite.class).getParent().getChildren();
		FactorOpinionComposite fresh = (FactorOpinionComposite) tabs[tabs.length - 1];
		// Lets the display handle pending events for 300 ms so the new tab has drawn before its
		// texts are read.
		ui.pump(300);
		ui.screenshot("pre-evaluation-imported");
		assertTrue(UiDriver.texts(fresh).contains("S1 技术方案已澄清"), UiDriver.texts(fresh));
		// all() returns the grids in creation order. Selecting row 1 of the first grid and row 2
		// of the second should show S2's name and its imported F22 opinion.
		List<Grid> grids = all(fresh, Grid.class, new ArrayList<Grid>());
		select(grids.get(0), 1);
		select(grids.get(1), 2);
		assertTrue(UiDriver.texts(fresh).contains("乙贸易有限公司 ") && UiDriver.texts(fresh).contains("S2 售后服务承诺期限不明确"),
				UiDriver.texts(fresh));
	}

	@Test
	void resultScreenImportsWithTheTendersListsAndRefusesOtherFiles() throws Exception {
		// the result screen offers the import to the evaluation manager
		ui = new UiDriver("T1", "PM1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step, true));
		PreEvaluationResultComposite result = UiDriver.find(ui.window.getParentComposite(), PreEvaluationResultComposite.class);
		assertTrue(UiDriver.texts(result).contains("导入评议意见"), UiDriver.texts(result));
		// its export hands the dataset lists that ClearCommentsDataSet does not read
		File file = exportAndEdit(null, null);

		// PreEvaluationResultComposite.importOpinionResultAction sets no lists: the thread reads the tender's
		String shown = importAs(result, file.getPath(), null);
		// Even without the screen's lists, S2's new F22 opinion from D8 is stored.
		assertTrue(shown.contains("导入成功"), shown);
		assertEquals("S2 售后服务承诺期限不明确", opinion("S2", "F22"));
		// Clicks the first radio button on the result screen before the screenshot is taken.
		UiDriver.find(result, RectangleRadioButton.class).notifyListeners(SWT.MouseUp, new Event());
		ui.pump(300);
		ui.screenshot("pre-evaluation-result-imported");

		// a workbook of another layout (names not on row 6 / column B): nothing to import, nothing changed
		try (XSSFWorkbook book = new XSSFWorkbook()) {
			// The name sits in A1 and the factor in A2/B2, so neither row 6 nor column B carries
			// the layout that the import reads.
			XSSFSheet sheet = book.createSheet();
			sheet.createRow(0).createCell(0).setCellValue("甲科技有限公司");
			sheet.createRow(1).createCell(0).setCellValue("技术方案");
			sheet.getRow(1).createCell(1).setCellValue("另一种格式");
			try (FileOutputStream os = new FileOutputStream(new File(out, "other.xlsx"))) {
				book.write(os);
			}
		}
		// Expects the "no importable opinions" message.
		shown = importAs(result, new File(out, "other.xlsx").getPath(), null);
		assertTrue(shown.contains("未检测到可导入的评议意见"), shown);
		// not an .xlsx workbook (the dialog's filter also offers *.xls)
		Files.writeString(new File(out, "old.xls").toPath(), "not a workbook");
		// A text file with an .xls name is not a workbook, so the thread reports a format error.
		shown = importAs(result, new File(out, "old.xls").getPath(), null);
		assertTrue(shown.contains("文件格式异常"), shown);
		// The S1 edit from this test's first import is still stored, so neither rejected file
		// changed the data.
		assertEquals("S1 技术方案已澄清", opinion("S1", "F21"));
	}

	@Test
	void selfOpinionsAreReadFromEachSuppliersBidFile() throws Exception {
		// PreEvaluationComposite offers the self-opinions of remote tenders; only S1's bid file holds them
		JsonStore.raw("TenderProjectEntity").modify(row -> "T1".equals(JsonStore.str(row, "id")), row -> row.addProperty("remoteStatus", "02"));
		// The folder may not exist yet, hence mkdirs; tearDown removes the XML again.
		File bidFile = new File(FileConstants.getBidFilePath("T1", "S1"));
		bidFile.mkdirs();
		// Three items: F21 and F22 are factors of this step, while X9 is not one of the tender's
		// factors.
		Files.writeString(new File(bidFile, "SelfEvaluates.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><selfEvaluates>"
				+ "<selfEvaluateItem><evalFactorCode>F21</evalFactorCode><value>满足全部技术参数</value></selfEvaluateItem>"
				+ "<selfEvaluateItem><evalFactorCode>F22</evalFactorCode><value>质保五年</value></selfEvaluateItem>"
				+ "<selfEvaluateItem><evalFactorCode>X9</evalFactorCode><value>他项目的因素</value></selfEvaluateItem></selfEvaluates>");
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step, false));
		PreEvaluationComposite view = UiDriver.find(ui.window.getParentComposite(), PreEvaluationComposite.class);
		// The third ELink in creation order is the self-opinion link, as the next assertion
		// confirms.
		ELink link = all(view, ELink.class, new ArrayList<ELink>()).get(2);
		assertTrue(Messages.Button_getSupplierSelfOpinion.equals(link.getText()) && link.isVisible());
		// The count is taken before the click so that only the dialogs raised by the click are
		// joined into shown.
		int before = ui.closed.size();
		ui.closeDialogs(2000, () -> link.notifyListeners(SWT.MouseUp, new Event()));
		String shown = String.join(" ", ui.closed.subList(before, ui.closed.size()));
		assertTrue(shown.contains("甲科技有限公司自评意见获取成功") && shown.contains("未查询到乙贸易有限公司自评意见"), shown);

		// a stored opinion is kept, a missing one takes the self-opinion; both show the supplier's response
		assertEquals("S1 技术方案需澄清", opinion("S1", "F21"));
		// S1 had no stored F22 opinion, so it takes the self-opinion "质保五年".
		assertEquals("质保五年", opinion("S1", "F22"));
		assertEquals("满足全部技术参数", stored("S1", "F21").getFactorResponse());
		assertEquals("质保五年", stored("S1", "F22").getFactorResponse());
		// S2 has no bid file, so no F22 row is created for it and stored returns null.
		assertEquals(null, stored("S2", "F22"));
		Control[] tabs = UiDriver.find(view, FactorOpinionComposite.class).getParent().getChildren();
		FactorOpinionComposite fresh = (FactorOpinionComposite) tabs[tabs.length - 1];
		ui.screenshot("pre-evaluation-self-opinions");
		assertTrue(UiDriver.texts(fresh).contains("满足全部技术参数"), UiDriver.texts(fresh));
	}

	/** The screen's export (ClearCommentsDataSet through the report generator), then two opinions edited in Excel */
	private File exportAndEdit(List<Supplier> suppliers, List<EvaluationFactor> factors) throws Exception {
		// The export lands in the temp folder; importAs later reads the same path.
		File file = new File(out, "评议意见-技术.xlsx");
		// generate fills the ClearBidCommentContent.xlsx template through the adapter below and
		// must return true.
		assertTrue(ExcelReportUtil.generate(FileConstants.getResourceFile("ClearBidCommentContent.xlsx").getAbsolutePath(), file.getPath(),
				new ExcelGenerateAdapter() {
					@Override
					public List<ReportDataSet> initReportDataSetList(String dataSetName, Map<String, String> paramMap, Map<String, String> enumMap) {
						// The dataset reads the tender, and the lists given are null in the
						// result-screen test.
						ClearCommentsDataSet dataSet = new ClearCommentsDataSet();
						dataSet.init(new TenderProjectService().getById("T1"));
						dataSet.setSupplierList(suppliers);
						dataSet.setEvaluationFactorList(factors);
						return dataSet.getDateSetList(paramMap, enumMap);
					}
				}));
		// POI indexes are zero-based: row index 5 is sheet row 6 and cell index 2 is column C, so
		// suppliers run from C6 and factors run down column B from B7.
		try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(file))) {
			XSSFSheet sheet = book.getSheetAt(0);
			// row 6: suppliers from column C; column B: factors
			assertEquals("甲科技有限公司", sheet.getRow(5).getCell(2).getStringCellValue());
			assertEquals("技术方案", sheet.getRow(6).getCell(1).getStringCellValue());
			assertEquals("S1 技术方案需澄清", sheet.getRow(6).getCell(2).getStringCellValue());
			assertEquals("售后服务", sheet.getRow(7).getCell(1).getStringCellValue());
			// C7 is S1's F21 opinion. Row index 7 is F22, and cell 3 is S2's column D, which the
			// export left empty.
			sheet.getRow(6).getCell(2).setCellValue("S1 技术方案已澄清");
			sheet.getRow(7).createCell(3).setCellValue("S2 售后服务承诺期限不明确");
			// The edited workbook overwrites the exported file, so the import reads the edits.
			try (FileOutputStream os = new FileOutputStream(file)) {
				book.write(os);
			}
		}
		return file;
	}

	/** Starts the import as the screens do; returns what the message dialog showed */
	private String importAs(Composite screen, String path, FactorOpinionComposite lists) {
		// The dialog is created before the thread, so its callback can receive the result that
		// open() later shows.
		MessageViewDialog dialog = new MessageViewDialog(screen.getShell(), -1);
		dialog.setTitle(MessageFormat.format(Messages.Button_importFormat, Messages.BidFileComments));
		ImportSupplierFactorOpinionThread thread = new ImportSupplierFactorOpinionThread("T1", path, dialog.getCallBack());
		// The lists must be set before start(); with null the setters are never called.
		if (lists != null) {
			thread.setSupplierList(lists.getSupplierList());
			thread.setEvaluationFactorList(lists.getEvaluationFactorList());
		}
		// join() waits for the import to finish, so the callback already holds the result when the
		// dialog opens.
		thread.start();
		thread.join();
		// Only the texts closed after this point belong to this import.
		int before = ui.closed.size();
		ui.closeDialogs(500, dialog::open);
		return String.join(" ", ui.closed.subList(before, ui.closed.size()));
	}

	/**
	 * Meant for rows a test expects; if stored finds no row, getOpinion throws a
	 * NullPointerException.
	 */
	private static String opinion(String supplierId, String factorCode) {
		return stored(supplierId, factorCode).getOpinion();
	}

	private static SupplierEvaluationFactor stored(String supplierId, String factorCode) {
		// A linear scan over all of T1's rows that returns the first match, so a duplicate
		// supplier and factor pair would show only its first row.
		for (SupplierEvaluationFactor row : new SupplierEvaluationFactorService().getEntityListByTenderId("T1")) {
			if (row.getSupplierId().equals(supplierId) && row.getFactorCode().equals(factorCode)) {
				return row;
			}
		}
		return null;
	}

	/** The controls of a type under a composite, in creation order */
	private static <T> List<T> all(Composite parent, Class<T> type, List<T> found) {
		// Depth first: a control that matches is added and its own children are not searched.
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			} else if (child instanceof Composite) {
				all((Composite) child, type, found);
			}
		}
		return found;
	}

	/**
	 * setSelection fires no event by itself, so the Selection event is sent to make the grid's
	 * listeners update the screen.
	 */
	private static void select(Grid grid, int index) {
		grid.setSelection(index);
		grid.notifyListeners(SWT.Selection, new Event());
	}
}
