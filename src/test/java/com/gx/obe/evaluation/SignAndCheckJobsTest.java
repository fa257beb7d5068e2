/*
 * Tests that drive the evaluation window through UiDriver as user U1 on tender T1, starting from
 * fixture data that TestRoot.reset restores before each test. Each test seeds rows through
 * JsonStore or EvaluationStepService, opens the window, runs or selects a step, and then checks
 * both the stored results and the composite that is shown. Dialogs are handled by scheduling work
 * with inDialog or answer before the action that opens them, because that action blocks until the
 * dialog closes. Two tests start a separate server process with StandIn and point configuration
 * properties at it.
 */
package com.gx.obe.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.checker.BoqFixture;
import com.gx.obe.evaluation.step.composite.TianYanCheckResultComposite;
import com.gx.obe.evaluation.step.resutl.composite.CleanTenderCheckResultComposite;
import com.gx.obe.evaluation.step.resutl.composite.ExpertSignResultComposite;
import com.gx.obe.evaluation.step.resutl.composite.FeatureCodeCheckResultComposite;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.service.BaseDictionaryValueService;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;

import de.kupzog.ktable.KTable;

/**
 * The sign-in, feature-code, clean-tender and TianYan steps run from the start as the leader U1 runs them: the review
 * screen (the sign-in one stops at the licence check), the step's result screen and its configuration dialog.
 */
class SignAndCheckJobsTest {

	/**
	 * Used both to save new steps and to read T1's steps back, through the step helper.
	 */
	private final EvaluationStepService stepService = new EvaluationStepService();
	/**
	 * Stays null until a test opens the window, so tearDown disposes it only when it was created.
	 */
	private UiDriver ui;

	@BeforeEach
	void setUp() {
		TestRoot.reset();
	}

	@AfterEach
	void tearDown() {
		// A test can fail before it creates the window, so the dispose is guarded.
		if (ui != null) {
			ui.dispose();
		}
		// Clears the two URLs that the credit-China test points at its local server.
		PropertiesUtils.saveProperty("creditChinaListUrl", null);
		PropertiesUtils.saveProperty("creditChinaDetailUrl", null);
	}

	@Test
	void signInIsRefusedByTheLicenceCheckWhileItsResultAndDialogWork() {
		ui = new UiDriver("T1", "U1");
		// the licence check refuses every time (the second time the screen's class is already known to fail)
		ui.closeDialogs(1500, () -> toolbar("专家签到", "评审"));
		ui.closeDialogs(1500, () -> toolbar("专家签到", "评审"));
		// Each refused attempt leaves one closed dialog in ui.closed, so two attempts must give
		// exactly two, and the main shell must still be open.
		assertEquals(2, ui.closed.size());
		assertTrue(ui.closed.get(0).contains("授权") && ui.closed.get(1).contains("授权"), ui.closed.toString());
		assertFalse(ui.shell.isDisposed());

		toolbar("专家签到", "查看结果");
		// Result screens are placed under the window's parent composite, so the search starts
		// there and not at the window.
		ExpertSignResultComposite result = UiDriver.find(ui.window.getParentComposite(), ExpertSignResultComposite.class);
		String cards = UiDriver.texts(result);
		assertTrue(cards.contains("张专家") && cards.contains("李专家") && cards.contains("已签到"), cards);

		// Scheduled before the toolbar press that opens the dialog, because the press does not
		// return until the dialog closes.
		inDialog(dialog -> {
			((Button) byText(dialog, "需要签署评标承诺书")).setSelection(true);
			press(dialog, "保存");
		});
		toolbar("专家签到", "配置环节");
		// Ticking the commitment box is stored as step parameter signatureSelftCommitment with
		// value "01".
		assertEquals("01", step("ST1").getEvaluationParamByKey("signatureSelftCommitment"));
	}

	@Test
	void featureCodesSharedByBiddersAreFound() throws Exception {
		// Two FEATURE items are added, ordered by sortNo: FV1 (macAddress) first, then FV2
		// (cpuId).
		insert("DictionaryValue", "{id:'FV1',dictCode:'FEATURE',dictValueCode:'macAddress',dictValueName:'MAC地址',sortNo:1}");
		insert("DictionaryValue", "{id:'FV2',dictCode:'FEATURE',dictValueCode:'cpuId',dictValueName:'CPU序列号',sortNo:2}");
		EvaluationStep step = newStep("ST2", "特征码检查");
		step.setFilterType("01");
		step.setPassType("01");
		stepService.saveFeatureEvaluationStep(step, null, Arrays.asList("FV1", "FV2"));
		// The fixture steps listed there are marked "02" before ST2 is run.
		earlierStepsDone();
		// S1 and S2 get the same MAC address but different CPU ids, so only the MAC item can match
		// across bidders.
		featureFile("S1", "AA-BB", "CPU1");
		featureFile("S2", "AA-BB", "CPU2");
		ui = new UiDriver("T1", "U1");
		// the CPU item is left out before the step starts
		inDialog(dialog -> {
			// Row 1 is the CPU item because of its sortNo of 2; clearing column 0 removes it from
			// the step.
			UiDriver.find(dialog, Grid.class).getItem(1).setChecked(0, false);
			press(dialog, "保存");
		});
		toolbar("特征码检查", "配置环节");
		assertEquals(1, new BaseDictionaryValueService().getFeatureCheckItemList("T1").size());

		ui.window.runStep(step("ST2"), false);
		// The step's table is created later, so the test polls for it instead of pumping a fixed
		// time.
		waitFor(() -> UiDriver.find(ui.window, KTable.class) != null);
		ui.pump(500);
		// The confirmation is answered by a timer set before the submit click that opens it.
		answer("确认完成");
		click("提交评审结果");
		ui.pump(1000);
		assertEquals("02", myStatus("ST2"));
		List<CheckResult> checks = JsonStore.of(CheckResult.class).list(JsonStore.eq("stepId", "ST2"));
		// With FV2 unchecked, only FV1 is checked, giving one result per supplier: 2 in all, each
		// assessed "02".
		assertEquals(2, checks.size());
		assertTrue(checks.stream().allMatch(c -> "FV1".equals(c.getCheckItemId()) && "02".equals(c.getAccessment())), "the shared MAC address fails both");
		assertNotNull(UiDriver.find(ui.window.getParentComposite(), FeatureCodeCheckResultComposite.class));
		ui.screenshot("feature-result");
	}

	@Test
	void cleanTenderChecksEveryBillItemAndShowsTheDetails() {
		EvaluationStep step = BoqFixture.cleanTenderStep("00", "01");
		ui = new UiDriver("T1", "U1");

		ui.window.runStep(step, false);
		// One DV00 result is expected per supplier, S1 and S2.
		waitFor(() -> checkResults("DV00") == 2);
		// Opening the arithmetic tab triggers the DV01 check, which again gives one result per
		// supplier.
		click("算术错误检查");
		waitFor(() -> checkResults("DV01") == 2);
		ui.pump(500);
		CheckResult errorLeak = JsonStore.of(CheckResult.class).first(JsonStore.and(JsonStore.eq("checkItemId", "DV00"), JsonStore.eq("supplierId", "S2")));
		// S2's text counts one error of each of three kinds.
		assertEquals("1项项目名称错误；1项增项；1项漏项。", errorLeak.getCheckResult());
		click("清标结果");
		ui.pump(500);
		click("一键合格");
		answer("确认完成");
		click("完成评审");
		ui.pump(1000);
		assertEquals("02", myStatus("ST3"));
		CleanTenderCheckResultComposite result = UiDriver.find(ui.window.getParentComposite(), CleanTenderCheckResultComposite.class);
		assertNotNull(result);
		ui.screenshot("clean-tender-result");

		// double-click S2's 错漏项 cell: the details are checked again
		ui.closeDialogs(2500, () -> doubleClickCell(UiDriver.find(result, KTable.class), 1, 3));
		// The re-check reports 3 errors, matching the 1 + 1 + 1 counted in S2's DV00 result above.
		assertTrue(ui.closed.get(0).contains("共[3]处错误"), ui.closed.toString());

		inDialog(dialog -> {
			((Text) byText(dialog, "清标")).setText("清标检查");
			press(dialog, "保存");
		});
		toolbar("清标", "配置环节");
		assertEquals("清标检查", step("ST3").getStepName());
		// Both clean-tender items, DV00 and DV01, are still configured for T1.
		assertEquals(2, new BaseDictionaryValueService().getCleanTenderItemList("T1").size());
	}

	@Test
	void tianYanCheckIsSubmittedAndShown() {
		stepService.saveTianYanEvaluationStep(newStep("ST22", "天眼查"), null);
		earlierStepsDone();
		ui = new UiDriver("T1", "U1");

		ui.window.runStep(step("ST22"), false);
		waitFor(() -> UiDriver.find(ui.window, KTable.class) != null);
		click("一键符合");
		answer("确定");
		click("完成评审");
		ui.pump(1000);
		assertEquals("02", myStatus("ST22"));
		TianYanCheckResultComposite result = UiDriver.find(ui.window.getParentComposite(), TianYanCheckResultComposite.class);
		assertNotNull(result);
		ui.screenshot("tianyan-result");

		inDialog(dialog -> {
			((Button) byText(dialog, "一票否决")).setSelection(true);
			((Button) byText(dialog, "少数服从多数")).setSelection(false);
			press(dialog, "保存");
		});
		toolbar("天眼查", "配置环节");
		// Selecting the veto option and clearing majority rule is stored as pass type "00".
		assertEquals("00", step("ST22").getPassType());
	}

	@Test
	void creditChinaListsDishonestBiddersFromTheServer() throws Exception {
		// The server serves files from this folder; only ORG2 gets a credit record, and ORG1 has
		// none.
		Path data = Files.createTempDirectory("standin");
		Files.createDirectories(data.resolve("creditchina"));
		Files.writeString(data.resolve("creditchina/ORG2.json"), "{\"code\":\"91110000MA0002\",\"ifBreakLaw\":\"1\",\"name\":\"乙贸易有限公司\","
				+ "\"details\":[{\"name\":\"乙贸易有限公司\",\"orgno\":\"ORG2\",\"executegov\":\"某市中级人民法院\",\"province\":\"某省\","
				+ "\"executeno\":\"(2025)执1号\",\"liandate\":\"2025-01-02\",\"anno\":\"(2025)执恢1号\",\"yiwu\":\"支付货款\",\"executeunite\":\"某仲裁委员会\","
				+ "\"executestatus\":\"全部未履行\",\"actionremark\":\"有履行能力而拒不履行\",\"publicdate\":\"2025-03-01\"}]}");
		Process standIn = StandIn.start(data);
		// The list URL gets the ids appended and the detail URL gets the credit number appended.
		String server = StandIn.url(standIn) + "jndzzb/creditChinaController.do?";
		PropertiesUtils.saveProperty("creditChinaListUrl", server + "getZhixingList&ids=");
		PropertiesUtils.saveProperty("creditChinaDetailUrl", server + "getZhixingDetail&creditNo=");
		// Links S1 to ORG1 and S2 to ORG2, so the queries go out by organisation id.
		for (String[] org : new String[][] { { "S1", "ORG1" }, { "S2", "ORG2" } }) {
			JsonStore.raw("Supplier").modify(JsonStore.eq("id", org[0]), row -> row.addProperty("orgId", org[1]));
		}
		stepService.saveTianYanEvaluationStep(newStep("ST22", "天眼查"), null);
		ui = new UiDriver("T1", "U1");
		ui.window.runStep(step("ST22"), false);
		waitFor(() -> UiDriver.find(ui.window, KTable.class) != null);

		// Values are captured inside the dialog callbacks and asserted only after the click that
		// opened the list has returned.
		final String[] shown = new String[4];
		inDialog(list -> {
			Grid grid = UiDriver.find(list, Grid.class);
			// Takes the name and flag columns of the first two rows as "name=flag name=flag".
			shown[0] = grid.getItem(0).getText(1) + "=" + grid.getItem(0).getText(2) + " " + grid.getItem(1).getText(1) + "=" + grid.getItem(1).getText(2);
			// Finds the row button whose "supplier" data is S2 and fires its selection, which
			// opens the detail.
			Runnable detailOfS2 = () -> {
				for (Control child : grid.getChildren()) {
					if (child instanceof Button && "S2".equals(((Supplier) child.getData("supplier")).getId())) {
						child.notifyListeners(SWT.Selection, new Event());
					}
				}
			};
			// Scheduled before detailOfS2 runs, so the timer acts on the detail dialog that this
			// run opens.
			inDialog(detail -> {
				shown[1] = UiDriver.texts(detail);
				ui.screenshot("credit-china-detail");
				detail.close();
			});
			detailOfS2.run();
			// the server is gone: the failed request is reported and the detail still opens
			standIn.destroy();
			// The error dialog comes first; the detail dialog is scheduled only once the error
			// dialog has closed.
			inDialog(error -> {
				shown[2] = UiDriver.texts(error);
				error.close();
				inDialog(detail -> {
					shown[3] = detail.getText();
					detail.close();
				});
			});
			detailOfS2.run();
			// Closing the list lets the click that opened it return.
			list.close();
		});
		// The process is destroyed even if the click or the dialog work fails.
		try {
			click("失信被执行人查询");
		} finally {
			standIn.destroy();
		}
		// ORG1 has no file on the server and shows 否, while ORG2's record with ifBreakLaw "1"
		// shows 是.
		assertEquals("甲科技有限公司=否 乙贸易有限公司=是", shown[0]);
		assertTrue(shown[1].contains("某市中级人民法院") && shown[1].contains("(2025)执1号") && shown[1].contains("全部未履行"), shown[1]);
		assertTrue(shown[2].contains("调用失信执行人查询错误"), shown[2]);
		assertNotNull(shown[3]);
	}

	@Test
	void relationPageOfTheStageIsShownFromTheServer() throws Exception {
		Path data = Files.createTempDirectory("standin");
		Files.createDirectories(data.resolve("tianyancha"));
		Files.writeString(data.resolve("tianyancha/STAGE1.html"), "<html><body><p>甲科技有限公司与乙贸易有限公司：同一股东</p></body></html>");
		Process standIn = StandIn.start(data);
		// The relation page is loaded from the base URL set here.
		PropertiesUtils.saveProperty("serverUrl", StandIn.url(standIn));
		// T1's stageId must match the STAGE1.html file name for the server to find the page.
		JsonStore.raw("TenderProjectEntity").modify(JsonStore.eq("id", "T1"), row -> row.addProperty("stageId", "STAGE1"));
		stepService.saveTianYanEvaluationStep(newStep("ST22", "天眼查"), null);
		ui = new UiDriver("T1", "U1");
		ui.window.runStep(step("ST22"), false);
		waitFor(() -> UiDriver.find(ui.window, KTable.class) != null);

		try {
			click("幕后关联关系查询");
			// The page opens as its own shell, found by title; get fails the test if it never
			// opened.
			Shell page = Arrays.stream(ui.display.getShells()).filter(shell -> "天眼查幕后关系".equals(shell.getText())).findFirst().get();
			Browser browser = UiDriver.find(page, Browser.class);
			// The browser loads asynchronously, so its text is polled until the page content
			// arrives.
			waitFor(() -> browser.getText().contains("同一股东"));
			ui.screenshot("tianyan-relation-page");
			assertTrue(browser.getText().contains("<p>甲科技有限公司与乙贸易有限公司：同一股东</p>"), browser.getText());
			page.dispose();
		} finally {
			standIn.destroy();
		}
	}

	// ------------------------------------------------------------------ driving the window

	private EvaluationStep newStep(String id, String name) {
		// Builds an unsaved step for T1 with role type "00" and step status "00"; callers save it
		// through a step-type-specific service method.
		EvaluationStep step = new EvaluationStep();
		step.setId(id);
		step.setTenderId("T1");
		step.setStepName(name);
		step.setRoleType("00");
		step.setStepStatus("00");
		return step;
	}

	/** The fixture's steps (sorted before the new one) are finished */
	private static void earlierStepsDone() {
		// Sets step status "02" on six fixture steps in one update.
		JsonStore.raw("EvaluationStep").modify(JsonStore.in("id", List.of("ST1", "ST4", "ST5", "ST6", "ST10", "ST7")), row -> row.addProperty("stepStatus", "02"));
	}

	private EvaluationStep step(String id) {
		// Reads T1's steps fresh from the service each time, so values saved from dialogs are
		// seen; get fails if the id is absent.
		return stepService.getEvaluationStepList("T1").stream().filter(s -> id.equals(s.getId())).findFirst().get();
	}

	private static void insert(String table, String json) {
		// Gson's parseString is lenient, which is why the callers can write single-quoted JSON
		// with unquoted names.
		JsonStore.raw(table).insert((JsonObject) JsonParser.parseString(json));
	}

	private static void featureFile(String supplierId, String mac, String cpu) throws Exception {
		// Writes each supplier's feature file into that supplier's bid-file folder, creating the
		// folder if needed.
		File folder = new File(FileConstants.getBidFilePath("T1", supplierId));
		folder.mkdirs();
		// The element names match the dictValueCode values macAddress and cpuId.
		Files.writeString(new File(folder, FileConstants.FEATURE_IDENTIFY).toPath(),
				"<FeatureIdentify><macAddress>" + mac + "</macAddress><cpuId>" + cpu + "</cpuId></FeatureIdentify>");
	}

	private static int checkResults(String itemId) {
		// Counts results for the item across all suppliers and steps.
		return JsonStore.of(CheckResult.class).list(JsonStore.eq("checkItemId", itemId)).size();
	}

	private static String myStatus(String stepId) {
		ExpertEvaluationStep status = new ExpertEvaluationStepService().getExpertEvaluationStep("T1", stepId, "U1");
		// Returns null when U1 has no record for the step yet.
		return status == null ? null : status.getStepStatus();
	}

	/** Selects the step in the list and presses a toolbar button */
	private void toolbar(String stepName, String button) {
		// Column 1 holds the step name; if several rows match, the last one stays selected.
		Table table = UiDriver.find(ui.window, Table.class);
		for (int i = 0; i < table.getItemCount(); i++) {
			if (table.getItem(i).getText(1).equals(stepName)) {
				table.setSelection(i);
			}
		}
		// The button is found anywhere in the window by its text; a missing button gives a
		// NullPointerException here.
		byText(ui.window, button).notifyListeners(SWT.Selection, new Event());
		ui.pump(300);
	}

	/** Clicks a link, tab or button of the content area (they act on mouse up) */
	private void click(String text) {
		Control control = byText(ui.window, text);
		assertNotNull(control, text);
		// Only MouseUp is sent, which is enough for controls that act on mouse up.
		control.notifyListeners(SWT.MouseUp, new Event());
		ui.pump(300);
	}

	/** Works on the next dialog that opens (after it has drawn) */
	private void inDialog(Consumer<Shell> work) {
		// The work runs 1500 ms later on the UI thread, inside the modal loop of the dialog that
		// has opened by then.
		ui.display.timerExec(1500, () -> {
			Shell dialog = ui.shell;
			// Follows the last child shell down, reaching the most recently opened dialog even
			// when dialogs are nested.
			while (dialog.getShells().length > 0) {
				dialog = dialog.getShells()[dialog.getShells().length - 1];
			}
			// Fails if no dialog had opened when the timer fired.
			assertTrue(dialog != ui.shell);
			work.accept(dialog);
		});
	}

	/** Presses a button of the next message dialog */
	private void answer(String button) {
		inDialog(dialog -> press(dialog, button));
	}

	private static void press(Shell dialog, String text) {
		Control button = byText(dialog, text);
		// Buttons react to Selection, while labels and links used as buttons react to MouseUp.
		button.notifyListeners(button instanceof Button ? SWT.Selection : SWT.MouseUp, new Event());
	}

	private void waitFor(BooleanSupplier condition) {
		// Allows at most 20 seconds, pumping events in 100 ms slices.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			ui.pump(100);
		}
	}

	/** Double-clicks a cell: the cell is found by pressing the mouse over the table until it is the current one */
	private static void doubleClickCell(KTable table, int col, int row) {
		// Probes every 4 px down and every 8 px across, starting 2 px in; each down/up pair moves
		// the current cell.
		for (int y = 2; y < table.getSize().y; y += 4) {
			for (int x = 2; x < table.getSize().x; x += 8) {
				mouse(table, SWT.MouseDown, x, y);
				mouse(table, SWT.MouseUp, x, y);
				// getCurCell's x is the column and y is the row; the double-click is sent only at
				// a point inside the wanted cell.
				if (table.getCurCell().x == col && table.getCurCell().y == row) {
					mouse(table, SWT.MouseDoubleClick, x, y);
					return;
				}
			}
		}
		throw new AssertionError("no cell " + col + "," + row);
	}

	private static void mouse(Control control, int type, int x, int y) {
		Event event = new Event();
		// Button 1 is the left mouse button.
		event.button = 1;
		event.x = x;
		event.y = y;
		control.notifyListeners(type, event);
	}

	/** The control under parent whose text (trimmed) is text */
	static Control byText(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			// A match must be a leaf: a composite that has children is searched deeper instead, so
			// a container whose combined text equals the label is not returned.
			if (!child.isDisposed() && text.equals(UiDriver.texts(child).trim()) && !(child instanceof Composite && ((Composite) child).getChildren().length > 0)) {
				return child;
			}
			if (child instanceof Composite) {
				Control found = byText((Composite) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when nothing under parent matches; the search is depth-first and returns the first
		// match in child order.
		return null;
	}
}
