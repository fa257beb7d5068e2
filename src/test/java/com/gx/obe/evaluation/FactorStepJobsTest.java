/*
 * End-to-end SWT tests for the compliance and scoring review steps: each test seeds expert results
 * through the services, opens the evaluation window with UiDriver, and drives dialogs and tables
 * the way a user clicks them, then checks both the screen and the stored records. The helpers
 * split the work. evaluate writes and submits one expert's results. dialogs answers modal shells
 * from a display timer, because opening them blocks the test thread. press, check and withText
 * find and click controls by their text, and model and rows read KTable contents through
 * reflection. Most tests need dialogs to be armed before the action that opens a modal shell.
 */
package com.gx.obe.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.swtchart.Chart;
import org.swtchart.ISeries;

import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.business.entity.SupplierEvaluationFactor;
import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.file.utils.ParsingXmlUtils;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.composite.struct.AiEvaluationComplianceComposite;
import com.gx.obe.evaluation.step.composite.struct.StructComposite;
import com.gx.obe.evaluation.step.dialog.ImportBidBondDialog;
import com.gx.obe.evaluation.step.dialog.ImportHistoryScoreResultDialog;
import com.gx.obe.evaluation.step.dialog.ImportOtherExpertEvaluationResultDialog;
import com.gx.obe.evaluation.step.listener.ImportEvaluationResultListener;
import com.gx.obe.evaluation.step.resutl.composite.ComplianceEvaluationResultComposite;
import com.gx.obe.evaluation.step.shell.SelectEvaluationViewShell;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.TransactionServer;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.SupplierBidBondService;
import com.gx.obe.web.service.SupplierEvaluationFactorService;
import com.gx.obe.web.service.SupplierEvaluationResultService;
import com.gx.obe.web.service.SupplierEvaluationStepService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.evaluation.EvaluationFactorResultService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;

/**
 * Compliance (04) and scoring (05/21) steps from the start: the review view choice, the licence refusal of the
 * collective view, the AI view, the result views with two experts' submitted results, their dialogs, and the
 * step configuration dialogs.
 */
class FactorStepJobsTest {

	/**
	 * Each test builds its own driver; tearDown disposes it, so no window carries over into the
	 * next test.
	 */
	private UiDriver ui;

	@BeforeEach
	void setUp() {
		// Called before each test, so every test begins from TestRoot.reset's state and not from
		// what an earlier test stored.
		TestRoot.reset();
	}

	@AfterEach
	void tearDown() {
		// JUnit makes a new instance for each test, so ui is still null if a test failed before
		// building its driver.
		if (ui != null) {
			ui.dispose();
		}
	}

	@Test
	void collectiveReviewIsRefusedByTheLicenceCheckAndTheWindowStaysOpen() {
		ui = new UiDriver("T1", "U1");
		// The collect view is refused before it opens, so the chooser's selection is never written
		// to the step params.
		review("ST4", "EVALUATION_TYPE_COLLECT");
		ui.screenshot("factor-collect-refused");
		// the choice is kept only once the view opens: the chooser comes back next time
		assertNull(step("ST4").getEvaluationParamByKey("EVALUATION_TYPE"));
		// The refusal is seen only through the texts of the dialogs that were closed, which are
		// recorded in ui.closed; the test looks for the ".cer" fragment there.
		assertTrue(ui.closed.toString().contains(".cer"), ui.closed.toString());
		assertTrue(ui.shell.isVisible());
		// the half-built view is not left behind in the content area
		assertEquals(0, ui.window.getParentComposite().getChildren().length);
	}

	@Test
	void aiReviewSavesTheExpertsVerdictsAndSubmitsToTheResult() {
		// U2 submits first through the services, so U1's submission in the UI completes the step
		// for both experts and the result view can replace the review view.
		evaluate("ST4", "U2", new String[] { "S1", "01", "F11", "01" }, new String[] { "S2", "01", "F11", "01" });
		ui = new UiDriver("T1", "U1");
		review("ST4", "EVALUATION_TYPE_AI");
		AiEvaluationComplianceComposite view = UiDriver.find(ui.window.getParentComposite(), AiEvaluationComplianceComposite.class);
		CommonKtableCModel model = model(UiDriver.find(view, KTable.class));
		// The verdict goes into the model's last column. Body rows 1 and 2 hold S1 and S2, as the
		// later checks on S1's verdict and S2's opinion show.
		int col = model.getColCount() - 1;
		model.setContentAt(col, 1, "01");
		// an unqualified verdict asks for the bid-rejection opinion
		dialogs(() -> model.setContentAt(col, 2, "02"), dialog -> {
			List<Text> texts = all(dialog, Text.class);
			texts.get(0).setText("资质证书过期");
			texts.get(1).setText("营业执照已过期");
			all(dialog, Combo.class).get(0).select(1);
			press(dialog, "保存");
		});
		// The submit button opens a confirmation dialog. Only after it is answered are the
		// statuses and the result view checked.
		dialogs(() -> press(ui.window.getParentComposite(), "提交评审结果"), dialog -> press(dialog, "确认完成"));
		ui.pump(1000);
		ui.screenshot("factor-ai-submitted");

		// Both experts have now submitted, so the expert's own progress and the step itself are
		// expected to reach the same status.
		assertEquals("02", new ExpertEvaluationStepService().getExpertEvaluationStep("T1", "ST4", "U1").getStepStatus());
		assertEquals("02", step("ST4").getStepStatus());
		assertEquals("营业执照已过期", new SupplierEvaluationResultService().getSupplierEvaluationResultByTenderIdAndSupplierId("T1", "S2").getEvaluationOpinion());
		assertEquals("01", verdicts("ST4").get("S1"));
		assertNotNull(UiDriver.find(ui.window.getParentComposite(), ComplianceEvaluationResultComposite.class));
	}

	@Test
	void aiReviewShowsAnEnterpriseInfoStructOfTheSelectedSupplier() throws Exception {
		// Writes a struct XML with one enterprise-info struct into S1's bid file folder, where the
		// AI view reads structs for the selected supplier.
		Path folder = Files.createDirectories(Path.of(FileConstants.getBidFilePath("T1", "S1")));
		Files.writeString(folder.resolve(ParsingXmlUtils.STRUCT_XML),
				"<structList><struct structType=\"EQ_EnterpriseInfo\"><structState>01</structState></struct></structList>");
		try {
			ui = new UiDriver("T1", "U1");
			review("ST4", "EVALUATION_TYPE_AI");
			// the enterprise info has no form of its own; the struct is shown with its confirm button
			assertTrue(UiDriver.texts(UiDriver.find(ui.window.getParentComposite(), StructComposite.class)).contains("确   认"));
		} finally {
			// the product root outlives the test: other screens would show this struct
			Files.delete(folder.resolve(ParsingXmlUtils.STRUCT_XML));
		}
	}

	@Test
	void complianceResultShowsEachExpertsVerdictAndTheStepConclusion() {
		// passType "00" is what the 一票否决 box saves (see complianceStepIsConfiguredFromTheWindow).
		// With it, one "02" verdict from U1 makes S2's conclusion 不合格 even though U2 passed S2.
		EvaluationStep st4 = step("ST4");
		st4.setPassType("00");
		st4.setEvaluationParam("SHOW_SUMMARY_RESULT", "01");
		new EvaluationStepService().updateAssignProperty(st4, new String[] { "passType", "params" });
		evaluate("ST4", "U1", new String[] { "S1", "01", "F11", "01" }, new String[] { "S2", "02", "F11", "02" });
		evaluate("ST4", "U2", new String[] { "S1", "01", "F11", "01" }, new String[] { "S2", "01", "F11", "01" });
		ui = new UiDriver("T1", "U1");
		// Passing true to runStep opens the step's result view directly, with no view chooser,
		// because both experts have submitted.
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST4"), true));
		Composite view = UiDriver.find(ui.window.getParentComposite(), ComplianceEvaluationResultComposite.class);
		// Before the summary button is pressed, the table shows two verdict columns per supplier.
		assertEquals(Arrays.asList("甲科技有限公司|合格|合格|", "乙贸易有限公司|不合格|不合格|"), rows(UiDriver.find(view, KTable.class)));
		press(view, "符合性评审");
		ui.pump(300);
		ui.screenshot("factor-compliance-summary");
		// After the summary: S1 has two passes, "2位专家评审合格。"; S2 has one pass and one fail,
		// "1位专家评审合格；1位专家评审不合格。", and under the veto rule the conclusion is 不合格.
		assertEquals(Arrays.asList("甲科技有限公司|合格|合格|2位专家评审合格。|合格|", "乙贸易有限公司|不合格|合格|1位专家评审合格；1位专家评审不合格。|不合格|"),
				rows(UiDriver.find(view, KTable.class)));
	}

	@Test
	void scoreResultAveragesTwoExpertsAndRanksAtTheProjectsScoreRound() {
		// One decimal place for step scores is what turns the average (45+49)/2 into 47.0 and
		// (40+49)/2 into 44.5 in the expected rows.
		roundScoresTo("1");
		EvaluationStep st5 = step("ST5");
		st5.setEvaluationParam("SHOW_SUMMARY_RESULT", "01");
		new EvaluationStepService().updateAssignProperty(st5, new String[] { "params" });
		// Per expert the totals are S1 25+20=45 and S2 20+20=40 for U1, and S1 27+22=49 and S2
		// 28+21=49 for U2. Ranks follow the averages, 47.0 above 44.5.
		evaluate("ST5", "U1", new String[] { "S1", "01", "F21", "25", "F22", "20" }, new String[] { "S2", "01", "F21", "20", "F22", "20" });
		evaluate("ST5", "U2", new String[] { "S1", "01", "F21", "27", "F22", "22" }, new String[] { "S2", "01", "F21", "28", "F22", "21" });
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST5"), true));
		Composite view = ui.window.getParentComposite();
		press(view, "技术评分");
		ui.pump(300);
		ui.screenshot("factor-score-summary");
		assertEquals(Arrays.asList("甲科技有限公司|45.00|49.00|47.0|1|", "乙贸易有限公司|40.00|49.00|44.5|2|"), rows(UiDriver.find(view, KTable.class)));
	}

	@Test
	void aiViewScoresAFixedGradeStepAndShowsTheSavedScoresInTheResultDialog() {
		roundScoresTo("1");
		EvaluationStep st5 = step("ST5");
		// The step type is switched to 21 straight in the store, without the configuration dialog
		// that the fixed-grade test goes through.
		st5.setStepType("21");
		new EvaluationStepService().updateAssignProperty(st5, new String[] { "stepType" });
		ui = new UiDriver("T1", "U1");
		review("ST5", "EVALUATION_TYPE_AI");
		Composite view = ui.window.getParentComposite();
		CommonKtableCModel model = model(UiDriver.find(view, KTable.class));
		// Only U1 scores here, S1 in row 1 and S2 in row 2, and the values are saved but not
		// submitted.
		model.setContentAt(model.getColCount() - 1, 1, "25");
		model.setContentAt(model.getColCount() - 1, 2, "20");
		press(view, "保存评审结果");
		List<String> shown = new ArrayList<>();
		dialogs(() -> press(view, "查看结果"), dialog -> {
			shown.addAll(rows(all(dialog, KTable.class).get(0)));
			dialog.close();
		});
		// The second expert's column stays empty because no one else has scored; the rounded
		// totals 25.0 and 20.0 still rank S1 first.
		assertEquals(Arrays.asList("甲科技有限公司|25.00||25.0|1|", "乙贸易有限公司|20.00||20.0|2|"), shown);
	}

	@Test
	void resultViewOpensTheOpinionDialogsWithTheStoredOpinions() {
		EvaluationStep st4 = step("ST4");
		st4.setEvaluationParam("SHOW_SUMMARY_RESULT", "01");
		new EvaluationStepService().updateAssignProperty(st4, new String[] { "params" });
		evaluate("ST4", "U1", new String[] { "S1", "01", "F11", "01" }, new String[] { "S2", "02", "F11", "02" });
		// U1 saved a single factor result for S2 (F11), so the first record with supplierId S2 is
		// that one. Its opinion is then set straight in the store.
		EvaluationFactorResult factorResult = EvaluationFactorResultService.STORE.first(r -> "S2".equals(JsonStore.str(r, "supplierId")));
		factorResult.setEvaluationOpinion("执照已过期");
		EvaluationFactorResultService.STORE.update(factorResult, "evaluationOpinion");
		// An opinion tied to the bid file for S1's F11, shown by the review-item opinion dialog
		// next to the expert's own opinions.
		SupplierEvaluationFactor bidFileOpinion = new SupplierEvaluationFactor();
		bidFileOpinion.setTenderId("T1");
		bidFileOpinion.setSupplierId("S1");
		bidFileOpinion.setFactorCode("F11");
		bidFileOpinion.setOpinion("见投标文件第3页");
		new SupplierEvaluationFactorService().insert(bidFileOpinion);
		new SupplierEvaluationResultService().saveSupplierEvaluationOpinion(true, "T1", "S1", "营业执照有效", "满足要求", "01");

		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST4"), true));
		Composite view = ui.window.getParentComposite();
		List<String> shown = new ArrayList<>();
		// Reads every KTable row and every Text of a dialog into shown, then closes it so the next
		// button can open its own dialog.
		Consumer<Shell> read = dialog -> {
			for (KTable table : all(dialog, KTable.class)) {
				shown.addAll(rows(table));
			}
			for (Text text : all(dialog, Text.class)) {
				shown.add(text.getText());
			}
			dialog.close();
		};
		dialogs(() -> press(view, "查看评审项意见"), read);
		dialogs(() -> press(view, "查看评议意见"), read);
		// The rejection-opinion button appears only in the summary, so the summary is opened
		// before the third dialog.
		press(view, "符合性评审");
		dialogs(() -> press(view, "查看评（废）标意见"), read);
		// Exactly the three opinion dialogs were seen, so no error or prompt popped up along the
		// way.
		assertEquals(3, ui.closed.size(), ui.closed.toString());
		// In the row format the third cell holds the bid-file opinion and the fourth the expert's
		// opinion, as the next check with the inserted text confirms.
		assertTrue(shown.contains("资格性审查|营业执照||执照已过期|"), shown.toString());
		assertTrue(shown.contains("资格性审查|营业执照|见投标文件第3页||"), shown.toString());
		assertTrue(shown.containsAll(Arrays.asList("营业执照有效", "满足要求")), shown.toString());
	}

	@Test
	void scoreDispersionChartPlotsEachExpertsScoresForTheChosenSuppliers() {
		EvaluationStep st5 = step("ST5");
		st5.setEvaluationParam("SHOW_SUMMARY_RESULT", "01");
		new EvaluationStepService().updateAssignProperty(st5, new String[] { "params" });
		evaluate("ST5", "U1", new String[] { "S1", "01", "F21", "25", "F22", "20" }, new String[] { "S2", "01", "F21", "20", "F22", "20" });
		evaluate("ST5", "U2", new String[] { "S1", "01", "F21", "27", "F22", "22" }, new String[] { "S2", "01", "F21", "28", "F22", "21" });
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST5"), true));
		Composite view = ui.window.getParentComposite();
		press(view, "技术评分");
		List<String> charts = new ArrayList<>();
		// Used for both chooser dialogs: it unchecks the second entry of the first table, dropping
		// S2 from the supplier chooser and the second expert from the expert chooser.
		Consumer<Shell> uncheckSecond = choose -> {
			all(choose, Table.class).get(0).getItem(1).setChecked(false);
			press(choose, "确定");
		};
		// Reads the chart three times: as first shown, after the supplier choice, and after the
		// expert choice.
		dialogs(() -> press(view, "评分离散度分析"), dialog -> {
			charts.add(chart(dialog));
			press(dialog, "选择投标人");
			charts.add(chart(dialog));
			press(dialog, "选择专家");
			charts.add(chart(dialog));
			dialog.close();
		}, uncheckSecond, uncheckSecond);
		// the two unnamed series hold the axis' headroom above the highest score; the average stays over all experts
		assertEquals(Arrays.asList("[甲科技有限公司, 乙贸易有限公司] 张专家=[45.0, 40.0] 李专家=[49.0, 49.0] 平均线=[47.0, 44.5] .=[54.0, 54.0] ..=[0.0, 0.0]",
				"[甲科技有限公司] 张专家=[45.0] 李专家=[49.0] 平均线=[47.0] .=[54.0] ..=[0.0]",
				"[甲科技有限公司] 张专家=[45.0] 平均线=[47.0] .=[50.0] ..=[0.0]"), charts);
	}

	@Test
	void expertAppliesToReopenTheSubmittedStep() {
		// Only U1 has submitted, so ST5 shows U1's submitted state with the button that applies to
		// reopen it.
		evaluate("ST5", "U1", new String[] { "S1", "01", "F21", "25", "F22", "20" }, new String[] { "S2", "01", "F21", "20", "F22", "20" });
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST5"), true));
		dialogs(() -> press(ui.window.getParentComposite(), "申请打回技术评分"), dialog -> {
			// The second Text is where the reason goes; the first is not touched here.
			all(dialog, Text.class).get(1).setText("售后服务分数录错");
			press(dialog, "申请打回");
		});
		ExpertEvaluationStep progress = new ExpertEvaluationStepService().getExpertEvaluationStep("T1", "ST5", "U1");
		assertEquals("01", progress.getApplyStatus());
		// The stored reason has a prefix ahead of the typed text, joined by six spaces, so only
		// the end is compared.
		assertTrue(progress.getApplyReason().endsWith("      售后服务分数录错"), progress.getApplyReason());
		// Applying to reopen leaves the step status unchanged until the application is handled.
		assertEquals("02", progress.getStepStatus());
	}

	@Test
	void complianceStepIsConfiguredFromTheWindow() {
		ui = new UiDriver("T1", "U1");
		dialogs(() -> pressOnStep("ST4", "配置环节"), dialog -> {
			// The two boxes become passType "00" and SHOW_SUMMARY_RESULT "01", and the factor list
			// of the step stays as it was.
			check(dialog, "一票否决", true);
			check(dialog, "允许查看汇总结论", true);
			press(dialog, "保存");
		});
		EvaluationStep st4 = step("ST4");
		assertEquals("00", st4.getPassType());
		assertEquals("01", st4.getEvaluationParamByKey("SHOW_SUMMARY_RESULT"));
		assertEquals(Arrays.asList("F1", "F11"), new EvaluationStepFactorService().getFactorIdLsitByStepId("ST4"));
		// Only the configuration dialog itself appeared: saving raised no prompt.
		assertEquals(1, ui.closed.size(), ui.closed.toString());
	}

	@Test
	void scoreStepWithFixedGradesBecomesType21AndItsResultShowsTheGrades() {
		ui = new UiDriver("T1", "U1");
		// Answers are used in the order dialogs appear. The configuration dialog opens the grade
		// dialog, and its 选择 button opens the factor chooser, so the nested shells take the second
		// and third answers.
		dialogs(() -> pressOnStep("ST5", "配置环节"), dialog -> {
			check(dialog, "允许查看汇总结果", true);
			check(dialog, "定档评审项", true);
			press(dialog, "定档规则设置");
			press(dialog, "保存");
		}, grades -> {
			press(grades, "选择");
			press(grades, "添加");
			// The five Text fields of the grade row just added are filled in order: the grade
			// name, then four numbers.
			List<Text> texts = all(grades, Text.class);
			texts.get(0).setText("优");
			texts.get(1).setText("40");
			texts.get(2).setText("60");
			texts.get(3).setText("25");
			texts.get(4).setText("30");
			press(grades, "保存");
			grades.close();
		}, factors -> {
			Table table = all(factors, Table.class).get(0);
			for (int row = 0; row < table.getItemCount(); row++) {
				// Items are matched on trimmed text; the row whose text is 技术方案 is F21, as the
				// PARAM_FIXED_FACTOR_ID check shows.
				if (table.getItem(row).getText().trim().equals("技术方案")) {
					table.setSelection(row);
				}
			}
			press(factors, "确定");
		});
		EvaluationStep st5 = step("ST5");
		assertEquals("21", st5.getStepType());
		assertEquals("F21", st5.getEvaluationParamByKey("PARAM_FIXED_FACTOR_ID"));

		// S2 sums to 20+10=30 for both experts, so its average is 30. Only S1 at an average of 47
		// is given the grade 优 in the result.
		evaluate("ST5", "U1", new String[] { "S1", "01", "F21", "25", "F22", "20" }, new String[] { "S2", "01", "F21", "20", "F22", "10" });
		evaluate("ST5", "U2", new String[] { "S1", "01", "F21", "27", "F22", "22" }, new String[] { "S2", "01", "F21", "20", "F22", "10" });
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST5"), true));
		press(ui.window.getParentComposite(), "技术评分");
		ui.pump(300);
		ui.screenshot("factor-fixed-grade-summary");
		// No score round is set in this test, and these totals show two decimals, unlike the
		// one-decimal rows above.
		assertEquals(Arrays.asList("甲科技有限公司|45.00|49.00|47.00|1|优|", "乙贸易有限公司|30.00|30.00|30.00|2||"),
				rows(UiDriver.find(ui.window.getParentComposite(), KTable.class)));
	}

	@Test
	void otherExpertsScoresAreImportedForTheChosenFactors() {
		evaluate("ST5", "U2", new String[] { "S1", "01", "F21", "27", "F22", "22" }, new String[] { "S2", "01", "F21", "28", "F22", "21" });
		ui = new UiDriver("T1", "U1");
		Map<String, Map<String, EvaluationFactorResult>> imported = new HashMap<>();
		// opened as the scoring table does (that table is behind the licence check)
		ImportOtherExpertEvaluationResultDialog dialog = new ImportOtherExpertEvaluationResultDialog(ui.shell, tender(), step("ST5"), suppliers("ST5"),
				leafFactors("ST5"), listener(imported));
		dialogs(dialog::open, shell -> {
			// Entry 1 of the combo selects the expert whose scores are imported; the values
			// checked below are U2's.
			all(shell, Combo.class).get(0).select(1);
			GridItem[] factors = all(shell, Grid.class).get(0).getItems();
			// Only the second leaf factor is ticked, so only F22 comes back for each supplier.
			factors[1].setChecked(0, true);
			press(shell, "导入结果");
		});
		// The listener's map is a HashMap, so the keys are sorted through a TreeSet before they
		// are compared.
		assertEquals(Arrays.asList("S1", "S2"), new ArrayList<>(new TreeSet<>(imported.keySet())));
		assertEquals(Arrays.asList("F22"), new ArrayList<>(imported.get("S1").keySet()));
		assertEquals(new BigDecimal("22"), imported.get("S1").get("F22").getEvaluationScore());
		assertEquals(new BigDecimal("21"), imported.get("S2").get("F22").getEvaluationScore());
	}

	@Test
	void historyScoresOfTheSameSupplierAreImportedFromAnEarlierProject() {
		// An earlier project T0 where U1 scored a supplier of the same name. The only things it
		// shares with T1 are the supplier name and the factor name 售后服务.
		TenderProjectEntity earlier = new TenderProjectEntity();
		earlier.setId("T0");
		earlier.setTenderNo("GX-2025-009");
		earlier.setTenderName("往期办公设备采购");
		JsonStore.of(TenderProjectEntity.class).save(earlier);
		Expert expert = new Expert();
		expert.setTenderId("T0");
		expert.setUserId("U1");
		JsonStore.of(Expert.class).save(expert);
		Supplier supplier = new Supplier();
		supplier.setId("S01");
		supplier.setTenderId("T0");
		supplier.setSupplierName("甲科技有限公司");
		JsonStore.of(Supplier.class).save(supplier);
		EvaluationFactorResult score = new EvaluationFactorResult();
		score.setTenderId("T0");
		score.setStepId("STX");
		score.setUserId("U1");
		score.setSupplierId("S01");
		score.setFactorId("FX");
		score.setFactorName("售后服务");
		score.setEvaluationScore(new BigDecimal("26"));
		EvaluationFactorResultService.STORE.save(score);

		ui = new UiDriver("T1", "U1");
		Map<String, Map<String, EvaluationFactorResult>> imported = new HashMap<>();
		ImportHistoryScoreResultDialog dialog = new ImportHistoryScoreResultDialog(ui.shell, tender(), step("ST5"), suppliers("ST5"), leafFactors("ST5"),
				listener(imported));
		dialogs(dialog::open, shell -> {
			press(shell, "导入历史结果");
			shell.close();
		});
		// The T0 record S01/FX comes back under T1's ids S1 and F22, with its score of 26
		// unchanged.
		assertEquals(Arrays.asList("S1"), new ArrayList<>(imported.keySet()));
		assertEquals(new BigDecimal("26"), imported.get("S1").get("F22").getEvaluationScore());
	}

	@Test
	void bidBondsAreDownloadedFromTheTradingPlatform() throws Exception {
		Path data = Files.createTempDirectory("standin");
		Files.createDirectories(data.resolve("projects/GX-2026-001"));
		Files.writeString(data.resolve("projects/GX-2026-001/bidBonds.json"),
				"[{\"mainId\":\"OID1\",\"indate\":\"20260110\",\"intime\":\"09:30:00\",\"inamount\":\"5000.00\",\"isBasicAccount\":\"1\"}]");
		Process server = StandIn.start(data);
		try {
			TransactionServer record = new TransactionServer();
			record.setId("TS1");
			record.setServerUrl(StandIn.url(server));
			JsonStore.of(TransactionServer.class).save(record);
			TenderProjectEntity tender = tender();
			tender.setTransactionServerId("TS1");
			new TenderProjectService().updateAssignProperty(tender, new String[] { "transactionServerId" });
			Supplier supplier = new SupplierService().getAllSupplierList("T1").get(0);
			// The downloaded record carries mainId OID1, which matches the first supplier's orgId
			// set here.
			supplier.setOrgId("OID1");
			JsonStore.of(Supplier.class).update(supplier, "orgId");
			PropertiesUtils.saveProperty("webservice.downloadSupplierList.method", "bidBondHS.do?downloadSupplierList");

			ui = new UiDriver("T1", "U1");
			List<String> shown = new ArrayList<>();
			// opened as the review view's bid bond button does (that view is behind the licence check)
			dialogs(() -> new ImportBidBondDialog(ui.shell, tender).open(), dialog -> {
				press(dialog, "下载");
				shown.addAll(rows(all(dialog, KTable.class).get(0)));
				dialog.close();
			}, progress -> {
				// the progress dialog closes itself when the download ends
			});
			// The row shows the amount with 元, the flag "1" as 是, and indate and intime joined
			// into one timestamp.
			assertEquals(Arrays.asList("1|甲科技有限公司|5000.00元|是|2026-01-10 09:30:00|"), shown);
			assertEquals(1, new SupplierBidBondService().getSupplierBondByTenderId("T1").size());

			// downloaded again: every record is stored already, and the download still ends well
			dialogs(() -> new ImportBidBondDialog(ui.shell, tender).open(), dialog -> {
				press(dialog, "下载");
				dialog.close();
			}, progress -> {
				// The second download's progress dialog is read, waiting up to 10 s for its text
				// to contain 获取保证金.
				long end = System.currentTimeMillis() + 10000;
				while (!UiDriver.texts(progress).contains("获取保证金") && System.currentTimeMillis() < end) {
					ui.pump(100);
				}
				shown.add(UiDriver.texts(progress));
			});
			// Index 1 holds the progress text, because the first download added exactly one table
			// row at index 0.
			assertTrue(shown.get(1).contains("获取保证金结束"), shown.get(1));
			assertEquals(1, new SupplierBidBondService().getSupplierBondByTenderId("T1").size());
		} finally {
			PropertiesUtils.saveProperty("webservice.downloadSupplierList.method", null);
			server.destroy();
		}
	}

	// ------------------------------------------------------------------ helpers

	static EvaluationStep step(String id) {
		// Looks the step up by id among T1's steps; get() throws if the id is absent.
		return new EvaluationStepService().getEvaluationStepList("T1").stream().filter(s -> s.getId().equals(id)).findFirst().get();
	}

	/**
	 * One expert's results saved and submitted as the review screens do: per supplier {supplierId, accessment,
	 * factorId, value, ...}; the value is a score, or a verdict for the compliance step ST4.
	 */
	static void evaluate(String stepId, String userId, String[]... rows) {
		// For each row: element 0 is the supplier, element 1 the accessment, then factor/value
		// pairs from index 2. For example {"S1","01","F21","25","F22","20"} gives F21=25, F22=20
		// and a total of 45.
		EvaluationStep step = step(stepId);
		Map<String, ExpertEvaluationResult> results = new LinkedHashMap<>();
		Map<String, Map<String, EvaluationFactorResult>> factors = new LinkedHashMap<>();
		for (String[] row : rows) {
			ExpertEvaluationResult result = new ExpertEvaluationResult();
			result.setSupplierId(row[0]);
			result.setAccessment(row[1]);
			Map<String, EvaluationFactorResult> byFactor = new HashMap<>();
			for (int i = 2; i < row.length; i += 2) {
				EvaluationFactorResult factor = new EvaluationFactorResult();
				factor.setSupplierId(row[0]);
				factor.setFactorId(row[i]);
				// Step type 04 stores the value as a verdict. Any other type parses it as a
				// BigDecimal score and adds it to the supplier's running total, starting from
				// zero.
				if ("04".equals(step.getStepType())) {
					factor.setEvaluationResult(row[i + 1]);
				} else {
					BigDecimal score = new BigDecimal(row[i + 1]);
					factor.setEvaluationScore(score);
					factor.setEvaluationFinalScore(score);
					result.setEvaluationScore(score.add(result.getEvaluationScore() == null ? BigDecimal.ZERO : result.getEvaluationScore()));
					result.setEvaluationFinalScore(result.getEvaluationScore());
				}
				byFactor.put(row[i], factor);
			}
			results.put(row[0], result);
			factors.put(row[0], byFactor);
		}
		// Order matters: status first, then save, then submit, as the review screens do; each save
		// and submit call must return true.
		ExpertEvaluationStepService service = new ExpertEvaluationStepService();
		// the review screens mark the expert as evaluating when they open
		service.updateExpertEvaluationStatus("01", "T1", step, userId);
		assertTrue(service.saveEvaluationResult("T1", userId, step, results, factors));
		assertTrue(service.submitEvaluationResult("T1", new ProjectRuleService().getProjectRule("T1"), userId, step, null));
	}

	static TenderProjectEntity tender() {
		return new TenderProjectService().getById("T1");
	}

	static List<Supplier> suppliers(String stepId) {
		return new SupplierService().getEvaluationStepSupplierList("T1", step(stepId));
	}

	/** The step's leaf factors, as the review tables list them */
	static List<EvaluationFactor> leafFactors(String stepId) {
		List<EvaluationFactor> leaves = new ArrayList<>();
		List<EvaluationFactor> todo = new ArrayList<>(new EvaluationFactorService().getEvaluationStepFactorTreeList("T1", step(stepId)));
		while (!todo.isEmpty()) {
			EvaluationFactor factor = todo.remove(0);
			// A null or empty child list both count as a leaf.
			if (factor.getChildFactorList() == null || factor.getChildFactorList().isEmpty()) {
				leaves.add(factor);
			} else {
				todo.addAll(0, factor.getChildFactorList());
			}
		}
		return leaves;
	}

	/** An import listener that keeps what the dialog hands back */
	static ImportEvaluationResultListener listener(Map<String, Map<String, EvaluationFactorResult>> imported) {
		// Uses putAll, so when a supplier is handed back twice, the later map replaces the earlier
		// one.
		return new ImportEvaluationResultListener() {
			@Override
			public void importEvalResult(Map<String, Map<String, EvaluationFactorResult>> importMap) {
				imported.putAll(importMap);
			}
		};
	}

	/** Sets the project rule's score round (decimal places of step scores) */
	static void roundScoresTo(String scoreRound) {
		// Reads the rule, changes only scoreRound, and writes just that property back.
		TenderProjectRuleEntity rule = new ProjectRuleService().getProjectRule("T1");
		rule.setScoreRound(scoreRound);
		new ProjectRuleService().updateAssignProperty(rule, new String[] { "scoreRound" });
	}

	/** The step's aggregated verdicts by supplier */
	static Map<String, String> verdicts(String stepId) {
		Map<String, String> map = new HashMap<>();
		// One entry per supplier. If the service returned two rows for a supplier, the later
		// accessment would win.
		for (SupplierEvaluationStep row : new SupplierEvaluationStepService().getSupplierEvaluationStepByTenderIdAndStepId("T1", stepId)) {
			map.put(row.getSupplierId(), row.getAccessment());
		}
		return map;
	}

	/** Runs a step's review from the start and picks the view type in SelectEvaluationViewShell, as a user does */
	void review(String stepId, String viewType) {
		// runStep with false shows the view chooser, and the matching SelectEvaluationViewShell
		// gets the chosen type. The 1500 ms pump lets the view build before closeDialogs stops.
		ui.closeDialogs(3000, () -> {
			ui.window.runStep(step(stepId), false);
			for (Shell shell : ui.display.getShells()) {
				if (shell instanceof SelectEvaluationViewShell) {
					((SelectEvaluationViewShell) shell).selectEvaluationViewAction(viewType);
				}
			}
			ui.pump(1500);
		});
	}

	/**
	 * Runs work that opens modal dialogs and answers them in turn (toasts are left alone); dialogs beyond the
	 * answers are closed. The texts of every dialog go to ui.closed.
	 */
	@SafeVarargs
	final void dialogs(Runnable work, Consumer<Shell>... answers) {
		// Arrays of one element, so the anonymous Runnable can update them.
		final int[] next = { 0 };
		final boolean[] done = { false };
		// Each shell is answered once; the time it was first handled lets poll close it if it
		// stays open too long.
		final Map<Shell, Long> handled = new HashMap<>();
		Runnable poll = new Runnable() {
			@Override
			public void run() {
				if (done[0]) {
					return;
				}
				// armed first: an answer may open a nested dialog, which then needs answering too
				ui.display.timerExec(250, this);
				// Skips the main shell, disposed or hidden shells, TOOL-style toasts, and any
				// shell with a visible child shell, so the innermost open dialog is answered
				// first.
				for (Shell other : ui.display.getShells()) {
					if (other == ui.shell || other.isDisposed() || !other.isVisible() || (other.getStyle() & SWT.TOOL) != 0
							|| Arrays.stream(other.getShells()).anyMatch(Shell::isVisible)) {
						continue;
					}
					if (handled.containsKey(other)) {
						// an answer that left its dialog open does not hold up the test
						if (System.currentTimeMillis() - handled.get(other) > 8000) {
							ui.closed.add("left open: " + other.getText());
							other.close();
						}
						continue;
					}
					// Records the title and texts before the answer runs, since the answer usually
					// closes the shell.
					handled.put(other, System.currentTimeMillis());
					ui.closed.add(other.getText() + " " + UiDriver.texts(other));
					ui.screenshot("factor-dialog-" + ui.closed.size());
					if (next[0] < answers.length) {
						answers[next[0]++].accept(other);
					} else {
						other.close();
					}
					// At most one dialog is handled per tick; the next one is taken 250 ms later.
					return;
				}
			}
		};
		// The first poll runs 600 ms after arming, so a dialog opened by work is found from inside
		// its own modal loop.
		ui.display.timerExec(600, poll);
		try {
			work.run();
			ui.pump(500);
		} finally {
			// Set in finally, so polling stops even if work throws; a tick already queued returns
			// at once.
			done[0] = true;
		}
	}

	/** Clicks the visible control with this text, as a user does (mouse for the toolkit's controls, selection for SWT's) */
	static void press(Control root, String text) {
		// If MouseDown or MouseUp closes the control, for example a button in a dialog that
		// closes, Selection is not sent to the disposed widget.
		Control control = withText(root, text);
		assertNotNull(control, "no [" + text + "] in " + UiDriver.texts(root));
		Event down = new Event();
		down.button = 1;
		control.notifyListeners(SWT.MouseDown, down);
		Event up = new Event();
		up.button = 1;
		control.notifyListeners(SWT.MouseUp, up);
		if (!control.isDisposed()) {
			control.notifyListeners(SWT.Selection, new Event());
		}
	}

	/** Ticks or clears a check box or radio button, as a click does */
	static void check(Control root, String text, boolean selected) {
		Button button = (Button) withText(root, text);
		assertNotNull(button, "no [" + text + "] in " + UiDriver.texts(root));
		// Setting a radio button from code does not clear the others in its group, so every radio
		// sibling is cleared first to copy a click.
		if ((button.getStyle() & SWT.RADIO) != 0) {
			for (Control sibling : button.getParent().getChildren()) {
				if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
					((Button) sibling).setSelection(false);
				}
			}
		}
		button.setSelection(selected);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The visible control (not a plain label) with this text */
	static Control withText(Control root, String text) {
		try {
			// getText is called through reflection, so any control type with that method can
			// match. Shells (whose text is the title) and Labels are excluded, and isVisible is
			// false for a control under a hidden parent.
			if (!(root instanceof Shell) && root.isVisible() && !(root instanceof Label) && text.equals(root.getClass().getMethod("getText").invoke(root))) {
				return root;
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			// no text
		}
		// Depth-first over the children; the first visible match in child order is returned, and
		// null if there is none.
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				Control found = withText(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Pre-order collection of the root and all its descendants that are instances of type; the
	 * index used by callers follows this order.
	 */
	static <T> List<T> all(Control root, Class<T> type) {
		List<T> list = new ArrayList<>();
		if (type.isInstance(root)) {
			list.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				list.addAll(all(child, type));
			}
		}
		return list;
	}

	/** The chart a dialog shows: its suppliers and each series' scores */
	static String chart(Shell dialog) {
		// The dialog may rebuild its chart after a choice, leaving the old one disposed, so the
		// first live Chart is the one on screen.
		Chart chart = all(dialog, Chart.class).stream().filter(c -> !c.isDisposed()).findFirst().get();
		StringBuilder sb = new StringBuilder(Arrays.toString(chart.getAxisSet().getXAxis(0).getCategorySeries()));
		for (ISeries series : chart.getSeriesSet().getSeries()) {
			sb.append(' ').append(series.getId()).append('=').append(Arrays.toString(series.getYSeries()));
		}
		return sb.toString();
	}

	/** The model a table shows (KTable has no getter for it) */
	static CommonKtableCModel model(KTable table) {
		try {
			// Reads the private "model" field; a table with another model class fails with
			// ClassCastException.
			Field field = KTable.class.getDeclaredField("model");
			field.setAccessible(true);
			return (CommonKtableCModel) field.get(table);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The body rows of a table as the user reads them, one string per row */
	static List<String> rows(KTable table) {
		CommonKtableCModel model = model(table);
		List<String> rows = new ArrayList<>();
		// Starts below the fixed header rows. Each cell, null as empty, is followed by '|', so a
		// row ends in '|' and an empty cell shows as "||".
		for (int row = model.getFixedRowCount(); row < model.getRowCount(); row++) {
			StringBuilder sb = new StringBuilder();
			for (int col = 0; col < model.getColCount(); col++) {
				Object content = model.getContentAt(col, row);
				sb.append(content == null ? "" : content).append('|');
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	/** Selects a step in the window's list and presses a toolbar button */
	void pressOnStep(String stepId, String button) {
		// The step list is the first Table in the window, and each item's data is its
		// EvaluationStep. If nothing matches, the selection stays as it was.
		Table table = UiDriver.find(ui.window, Table.class);
		for (int row = 0; row < table.getItemCount(); row++) {
			if (stepId.equals(((EvaluationStep) table.getItem(row).getData()).getId())) {
				table.setSelection(row);
			}
		}
		press(ui.window, button);
	}
}
