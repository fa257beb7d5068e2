/*
 * Runs each evaluation step's job through EvaluationStepWindow.runStep as an expert would, then
 * checks what the services stored: expert step status, per-supplier verdicts, scores and ranks.
 * Modal dialogs are answered by answering(), which polls the display on a timer and gives each new
 * application-modal shell either a button text to press or a Consumer that fills it in. It records
 * each dialog's texts in ui.closed for the assertions. Steps, factors and price files are written
 * straight into the store before the window opens, and earlier fixture steps are marked done where
 * a job needs them finished. The second half opens configuration dialogs through the window's
 * private openStepDialog and reads the newest step back.
 */
package com.gx.obe.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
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

import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.business.vo.BillFilter;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.evaluation.step.composite.CreditEvaluationTableComposite;
import com.gx.obe.evaluation.step.composite.VetoBidEvaluationTableComposite;
import com.gx.obe.evaluation.step.composite.business.BusinessVetoEvalResultComposite;
import com.gx.obe.evaluation.step.entity.BusinessParam;
import com.gx.obe.evaluation.step.resutl.composite.BusinessEvaluationResultComposite;
import com.gx.obe.evaluation.step.resutl.composite.BusinessVetoEvaluationResultComposite;
import com.gx.obe.evaluation.step.resutl.composite.CreditEvaluationResultComposite;
import com.gx.obe.evaluation.step.resutl.composite.TotalPriceResultComposite;
import com.gx.obe.evaluation.step.resutl.composite.VetoBidEvaluationResultComposite;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.price.BidPriceResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.BidPriceResultService;
import com.gx.obe.web.service.BidPriceService;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.SupplierEvaluationStepService;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.evaluation.EvaluationStepFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;

import de.kupzog.ktable.KTable;

/**
 * The jobs of the veto (10), bill/business (11), credit (12), total price (15) and business veto (18) steps, run
 * through the start window as a user runs them: review, submit, then the step's result view; and their
 * configuration dialogs.
 */
class VetoBusinessCreditJobsTest {

	/**
	 * Reads steps back, inserts new ones and writes single properties such as stepStatus straight
	 * to the store.
	 */
	private final EvaluationStepService stepService = new EvaluationStepService();
	/**
	 * Replaced within a test by businessVeto(), which opens one driver per expert; tearDown
	 * disposes whichever is current.
	 */
	private UiDriver ui;

	@BeforeEach
	void setUp() {
		// Copies the fixture data afresh, so steps, factors and edited rows from an earlier test
		// are gone.
		TestRoot.reset();
	}

	@AfterEach
	void tearDown() {
		// A test that fails before opening a window leaves ui null.
		if (ui != null) {
			ui.dispose();
		}
	}

	@Test
	void vetoReviewSubmitsAndShowsTheResult() {
		// ST4 must be finished before the veto step can be submitted.
		done("ST4");
		ui = new UiDriver("T1", "U1");
		// Starts ST10 as U1; its table is the KTable inside VetoBidEvaluationTableComposite.
		ui.window.runStep(step("ST10"), false);
		KTable table = UiDriver.find(UiDriver.find(ui.window.getParentComposite(), VetoBidEvaluationTableComposite.class), KTable.class);
		// Rows start at 1 for suppliers, so row 2 is S2, as the asserts below show. 不合格 is stored
		// as "02", and the untouched S1 stays "01".
		answering(() -> chooseRadio(table, 1, 2, "不合格"));
		// Submitting asks for confirmation, which is answered by pressing 确认完成; click() pumps 300
		// ms after the press.
		answering(() -> click(ui.content(), "提交评审结果"), "确认完成");
		ui.screenshot("veto-result");

		// The expert's own step record moves to "02", the same status done() writes for a finished
		// step.
		assertEquals("02", new ExpertEvaluationStepService().getExpertEvaluationStep("T1", "ST10", "U1").getStepStatus());
		assertEquals("02", new ExpertEvaluationResultService().getExpertEvaluationResult("T1", "ST10", "S2", "U1").getAccessment());
		assertEquals("01", new ExpertEvaluationResultService().getExpertEvaluationResult("T1", "ST10", "S1", "U1").getAccessment());
		// After submitting, the content area shows the result view instead of the table.
		assertNotNull(UiDriver.find(ui.window.getParentComposite(), VetoBidEvaluationResultComposite.class));
	}

	@Test
	void businessReviewScoresAgainstTheBasePriceAndShowsTheResult() {
		BusinessParam param = new BusinessParam();
		// With a percentage of 1 and the points below, every 1% above the base price costs 1 point
		// and every 1% below costs 0.5 points, as the formula text says.
		param.setFormulaContent("次低价为基准价，高1%扣1分，低1%扣0.5分");
		param.getScoreCalculation().setHighBasePricePercentage(BigDecimal.ONE);
		param.getScoreCalculation().setHighBasePriceDeductPoints(BigDecimal.ONE);
		param.getScoreCalculation().setLowBasePricePercentage(BigDecimal.ONE);
		param.getScoreCalculation().setLowBasePriceDeductPoints(new BigDecimal("0.5"));
		// Evaluation method "03" is written to the project rule before the window opens.
		EvaluationStep step = businessStep("03", param);

		ui = new UiDriver("T1", "U1");
		ui.window.runStep(step, false);
		// The factor's formula text is shown in the review content.
		assertTrue(UiDriver.texts(ui.content()).contains("次低价为基准价"));
		answering(() -> click(ui.content(), "完成评审"), "确认完成评审");
		ui.screenshot("business-result");

		// One row per supplier for ST11, holding score, final score and rank.
		List<SupplierEvaluationStep> scores = new SupplierEvaluationStepService().getSupplierEvaluationStepByTenderIdAndStepId("T1", "ST11");
		assertEquals(2, scores.size());
		for (SupplierEvaluationStep score : scores) {
			// base price = the second lowest, 100000; S1 (95000) is 5% lower: 30 - 2.5, weighted 50%
			boolean s1 = "S1".equals(score.getSupplierId());
			// Ranks follow the score: S2 with 30 ranks 1 and S1 with 27.5 ranks 2.
			assertEquals(s1 ? 2 : 1, score.getSortNo());
			// S1 is 5% below the base price, and 5 × 0.5 = 2.5 points come off the 30-point
			// factor. stripTrailingZeros makes the text independent of the stored scale.
			assertEquals(s1 ? "27.5" : "30", score.getEvaluationScore().stripTrailingZeros().toPlainString());
			// The final score applies the factor weight of 50: 27.5 × 0.5 = 13.75 and 30 × 0.5 =
			// 15.
			assertEquals(s1 ? "13.75" : "15", score.getEvaluationFinalScore().stripTrailingZeros().toPlainString());
		}
		// The step record itself, not only the expert's, is finished with "02".
		assertEquals("02", step("ST11").getStepStatus());
		assertNotNull(UiDriver.find(ui.window.getParentComposite(), BusinessEvaluationResultComposite.class));
	}

	@Test
	void businessReviewSubmitsASupplierWithoutAnEvaluationPrice() {
		// Removes only S2's evaluationPrice from its opening result row.
		JsonStore.raw("SupplierOpeningResult").modify(JsonStore.eq("supplierId", "S2"), row -> row.remove("evaluationPrice"));
		EvaluationStep step = businessStep("03", new BusinessParam());

		ui = new UiDriver("T1", "U1");
		ui.window.runStep(step, false);
		answering(() -> click(ui.content(), "完成评审"), "确认完成评审");

		// S1 alone sets the base price and gets the full 30 points; S2 is submitted without a score
		assertEquals("02", step("ST11").getStepStatus());
		// S1's expected 15 is 30 × 50%. S2's final score is null, and it is compared as null
		// rather than formatted.
		for (SupplierEvaluationStep score : new SupplierEvaluationStepService().getSupplierEvaluationStepByTenderIdAndStepId("T1", "ST11")) {
			assertEquals("S1".equals(score.getSupplierId()) ? "15" : null,
					score.getEvaluationFinalScore() == null ? null : score.getEvaluationFinalScore().stripTrailingZeros().toPlainString());
		}
	}

	@Test
	void businessReviewRefusesAnIncompleteBasePriceRule() {
		TenderProjectEntity tender = new TenderProjectService().getById("T1");
		tender.setBidPriceLimit(new BigDecimal("120000"));
		// Sets a bid price limit of 120000 on T1 and writes only that property.
		new TenderProjectService().updateAssignProperty(tender, new String[] { "bidPriceLimit" });
		// the rational average (07) without the weights Q1 and Q2
		EvaluationStep step = businessStep("07", new BusinessParam());

		ui = new UiDriver("T1", "U1");
		// runStep itself shows the configuration error, so the call runs inside answering() and
		// the message is answered with 确定.
		answering(() -> ui.window.runStep(step, false), "确定");

		// The first recorded dialog is the error. The list is the assertion message, so a failure
		// shows every dialog seen.
		assertTrue(ui.closed.get(0).contains("商务指标配置有误"), ui.closed.toString());
		// The expert step was never started, so it keeps "00".
		assertEquals("00", new ExpertEvaluationStepService().getExpertEvaluationStep("T1", "ST11", "U1").getStepStatus());
		// The 完成评审 toolkit button is disabled after the refused start.
		assertTrue(!((EButton) button((Composite) ui.content(), Arrays.asList("完成评审"))).getEnabled());
	}

	@Test
	void creditReviewRanksTheEnteredScoresAndShowsTheResult() {
		EvaluationFactor factor = creditFactor();
		EvaluationStep step = newStep("ST12", "12", "信用评审");
		// Links the step to factor F12 in the store; a step left at "00" here is still started by
		// runStep.
		stepService.saveEvaluationStepAndFactors(step, Arrays.asList(factor), null, null);
		done("ST4");
		// The credit step needs both ST4 and ST10 finished before it can be submitted.
		done("ST10");

		ui = new UiDriver("T1", "U1");
		ui.window.runStep(step, false);
		KTable table = UiDriver.find(UiDriver.find(ui.window.getParentComposite(), CreditEvaluationTableComposite.class), KTable.class);
		// a score outside the factor's range [0, 10] is refused
		answering(() -> enterText(table, 1, 1, "12"), "确定");
		assertTrue(ui.closed.get(0).contains("分数范围"), ui.closed.toString());
		// Column 1 is the score column: row 1 is S1 with 8 and row 2 is S2 with 9.5.
		enterText(table, 1, 1, "8");
		enterText(table, 1, 2, "9.5");
		answering(() -> click(ui.content(), "提交评审结果"), "确认完成");
		ui.screenshot("credit-result");

		ExpertEvaluationResultService results = new ExpertEvaluationResultService();
		// BigDecimal.equals compares scale as well, so the stored score is stripped before it is
		// compared with 9.5.
		assertEquals(new BigDecimal("9.5"), results.getExpertEvaluationResult("T1", "ST12", "S2", "U1").getEvaluationScore().stripTrailingZeros());
		// The higher score ranks first: S2's 9.5 is 1 and S1's 8 is 2.
		assertEquals(1, results.getExpertEvaluationResult("T1", "ST12", "S2", "U1").getSortNoIntValue());
		assertEquals(2, results.getExpertEvaluationResult("T1", "ST12", "S1", "U1").getSortNoIntValue());
		assertEquals("02", new ExpertEvaluationStepService().getExpertEvaluationStep("T1", "ST12", "U1").getStepStatus());
		assertNotNull(UiDriver.find(ui.window.getParentComposite(), CreditEvaluationResultComposite.class));
	}

	@Test
	void totalPriceReviewChecksTheDetailTotalsAndShowsTheResult() throws IOException {
		// S1's detail rows add up to 60000 + 35000 = 95000.
		bidPriceFiles("S1", "60000", "35000");
		// S2's detail rows add up to 60000 + 38000 = 98000.
		bidPriceFiles("S2", "60000", "38000");
		EvaluationStep step = newStep("ST15", "15", "总价评审");
		done("ST4");
		done("ST10");

		ui = new UiDriver("T1", "U1");
		ui.window.runStep(step, false);
		// Runs the event loop a full second before submitting, longer than the usual 300 ms.
		ui.pump(1000);
		answering(() -> click(ui.content(), "提交评审结果"), "确认完成");
		ui.screenshot("total-price-result");

		ExpertEvaluationResultService results = new ExpertEvaluationResultService();
		// S1's detail adds up to its bid price (95000), S2's (98000) does not (100000)
		assertEquals("01", results.getExpertEvaluationResult("T1", "ST15", "S1", "U1").getAccessment());
		// S2's detail total of 98000 differs from its bid price, so it is marked "02".
		assertEquals("02", results.getExpertEvaluationResult("T1", "ST15", "S2", "U1").getAccessment());
		assertEquals("02", new ExpertEvaluationStepService().getExpertEvaluationStep("T1", "ST15", "U1").getStepStatus());
		assertNotNull(UiDriver.find(ui.window.getParentComposite(), TotalPriceResultComposite.class));
	}

	@Test
	void totalPriceReviewKeepsAnEditedBidPriceWhenTheStepAllowsIt() throws IOException {
		PriceFixture.openingPrices();
		bidPriceFiles("S1", "60000", "35000");
		bidPriceFiles("S2", "60000", "38000");
		EvaluationStep step = newStep("ST15", "15", "总价评审");
		// Stored as the string "true"; the dialog test below reads the same key back as a Boolean.
		step.setEvaluationParam("ALLOW_EDIT_PRICE", "true");
		// Writes only params, so the rest of the step stays as newStep stored it.
		stepService.updateAssignProperty(step, new String[] { "params" });
		done("ST4");
		done("ST10");

		ui = new UiDriver("T1", "U1");
		ui.window.runStep(step, false);
		ui.pump(1000);
		// The first KTable found under the content area is the total price table.
		KTable table = UiDriver.find(ui.window.getParentComposite(), KTable.class);
		// S2's bid price, corrected to its detail total, then its verdict
		enterText(table, 2, 2, "98000");
		// Column 4 is the verdict column, where S2 is now marked passing.
		answering(() -> chooseRadio(table, 4, 2, "合格"));
		// Saves without submitting; with no answers given, any dialog this opens is closed.
		answering(() -> click(ui.content(), "保存评审结果"));

		// The correction is written back to S2's opening result.
		assertEquals("98000", new SupplierOpeningResultService().getSupplierOpeningResult("T1", "S2").getBidPrice().stripTrailingZeros().toPlainString());
		// the price correction step (17) starts from the total row of the bid prices
		BidPriceResult total = new BidPriceResultService().getBidPriceResultList("T1", new BidPriceService().getBidPriceByJoinTotal("T1").getId()).stream()
				.filter(r -> "S2".equals(r.getSupplierId())).findFirst().get();
		// Both the bid price and the evaluation price of S2's total row hold the corrected 98000.
		assertEquals("98000 98000", total.getBidPrice().stripTrailingZeros().toPlainString() + " " + total.getEvaluationPrice().stripTrailingZeros().toPlainString());
		assertEquals("01", new ExpertEvaluationResultService().getExpertEvaluationResult("T1", "ST15", "S2", "U1").getAccessment());
	}

	@Test
	void businessVetoOfAllExpertsShowsTheSummary() {
		// no pass type: one expert's fail vetoes the supplier
		newStep("ST18", "18", "商务否决");
		done("ST4");
		done("ST10");
		// U2 passes both suppliers.
		businessVeto("U2", "合格", "合格");
		// U1 fails S2 only, so S2 is vetoed as "02" and S1 passes as "01".
		businessVeto("U1", "合格", "不合格");
		// ui now belongs to U1, the last expert, whose content offers the summary button.
		press(button((Composite) ui.content(), Arrays.asList("商务否决汇总")));
		ui.pump(300);
		ui.screenshot("business-veto-summary");

		// The summary text shows that the step is finished.
		assertTrue(UiDriver.texts(ui.content()).contains("已完成[商务否决]"));
		List<SupplierEvaluationStep> verdicts = new SupplierEvaluationStepService().getSupplierEvaluationStepByTenderIdAndStepId("T1", "ST18");
		assertEquals(2, verdicts.size());
		for (SupplierEvaluationStep verdict : verdicts) {
			assertEquals("S1".equals(verdict.getSupplierId()) ? "01" : "02", verdict.getAccessment());
		}
		assertNotNull(UiDriver.find(ui.window.getParentComposite(), BusinessVetoEvaluationResultComposite.class));
	}

	/** An expert opens the business veto step, gives each supplier a verdict and completes it */
	private void businessVeto(String userId, String... verdicts) {
		// Each expert gets a fresh window, so the previous driver's shells are disposed first.
		if (ui != null) {
			ui.dispose();
		}
		ui = new UiDriver("T1", userId);
		ui.window.runStep(step("ST18"), false);
		KTable table = UiDriver.find(UiDriver.find(ui.window.getParentComposite(), BusinessVetoEvalResultComposite.class), KTable.class);
		answering(() -> {
			// Rows start at 1, so verdicts[0] goes to S1 and verdicts[1] to S2.
			for (int row = 1; row <= verdicts.length; row++) {
				chooseRadio(table, 1, row, verdicts[row - 1]);
			}
		});
		// Completing asks for confirmation, answered with 确认完成评审.
		answering(() -> click(ui.content(), "完成评审"), "确认完成评审");
	}

	// ---------------------------------------------------------------- configuration dialogs

	@Test
	void vetoDialogAddsAStepForTheChosenMembers() {
		// Opened as PM1, the user who creates this step.
		ui = new UiDriver("T1", "PM1");
		answering(() -> openStepDialog("VetoBidEvaluationStepDialog", null), (Consumer<Shell>) dialog -> {
			// The name field is found by its default text 否决投标 and renamed.
			setText(dialog, "否决投标", "否决投标（复核）");
			// Checks 项目经理, which is expected to store role type "02".
			press(button(dialog, Arrays.asList("项目经理")));
			press(button(dialog, Arrays.asList("保存")));
		});

		EvaluationStep step = step(newestStepId());
		assertEquals("10", step.getStepType());
		assertEquals("否决投标（复核）", step.getStepName());
		assertEquals("02", step.getRoleType());
		// Sort number 7 follows the six fixture steps.
		assertEquals(7, step.getSortNo());
		// The window's step table lists all seven steps after the dialog closes.
		assertEquals(7, UiDriver.find(ui.window, Table.class).getItemCount());
	}

	@Test
	void businessDialogAddsABusinessStep() {
		ui = new UiDriver("T1", "U1");
		// Pressing 保存 with the dialog's defaults gives the values asserted below.
		answering(() -> openStepDialog("BusinessEvaluationStepDialog", null), "保存");

		EvaluationStep step = step(newestStepId());
		assertEquals("11", step.getStepType());
		assertEquals("商务评审", step.getStepName());
		assertEquals("01", step.getRoleType());
		assertEquals(7, step.getSortNo());
	}

	@Test
	void billDialogKeepsTheItemizeFilterAndTheBillFactors() {
		TenderProjectRuleEntity rule = new ProjectRuleService().getProjectRule("T1");
		rule.setEvalMethodType("03");
		// Evaluation method "03" must be stored before the dialog opens.
		new ProjectRuleService().updateAssignProperty(rule, new String[] { "evalMethodType" });
		billFactors();
		ui = new UiDriver("T1", "U1");
		answering(() -> openStepDialog("BillEvaluationStepDialog", null), (Consumer<Shell>) dialog -> {
			// The filter opener is the CLabel inside the control that follows the label, whose
			// text holds a CRLF line break.
			Control addItemizeFilter = UiDriver.find((Composite) after(dialog, "分部分项\r\n筛选条件："), CLabel.class);
			// the filter dialog closed without confirming keeps the step's filter as it was
			answering(() -> press(addItemizeFilter));
			// The second opening is filled in and confirmed.
			answering(() -> press(addItemizeFilter), (Consumer<Shell>) filter -> {
				press(button(filter, Arrays.asList("按偏差百分比过滤清单")));
				// The minimum field is found by its default "-100" and set to -10.
				setText(filter, "-100", "-10");
				// The maximum field is found by its default "0" and set to 10.
				setText(filter, "0", "10");
				press(button(filter, Arrays.asList("确定")));
			});
			press(button(dialog, Arrays.asList("保存")));
		});

		EvaluationStep step = step(newestStepId());
		assertEquals("11", step.getStepType());
		assertEquals("01", step.getEvalBidType());
		// The itemize filter is stored under param key "12".
		BillFilter filter = step.getEvaluationParamByKey("12");
		assertEquals("amongDeviationPercentage", filter.getFilterType());
		// The -10 entered is stored as the fraction -0.1000, and assertEquals on BigDecimal also
		// requires that scale of 4.
		assertEquals(new BigDecimal("-0.1000"), filter.getMinDeviationPercentage());
		// Nothing is stored under key "13".
		assertNull(step.getEvaluationParamByKey("13"));
		// Both bill factors are linked, parent first.
		assertEquals(Arrays.asList("F3", "F31"), new EvaluationStepFactorService().getFactorIdLsitByStepId(step.getId()));
	}

	@Test
	void engineeringDialogLinksTheCheckedBillFactors() {
		billFactors();
		ui = new UiDriver("T1", "U1");
		answering(() -> openStepDialog("EngineeringStepDialog", null), "保存");

		EvaluationStep step = step(newestStepId());
		assertEquals("11", step.getStepType());
		assertEquals("01", step.getRoleType());
		assertEquals(Arrays.asList("F3", "F31"), new EvaluationStepFactorService().getFactorIdLsitByStepId(step.getId()));
	}

	@Test
	void engineeringDialogLinksABillFactorWithoutChildren() {
		// A single bill factor with no child rows.
		JsonStore.of(EvaluationFactor.class).insert(factor("F3", null, "03", "清单指标"));
		ui = new UiDriver("T1", "U1");
		answering(() -> openStepDialog("EngineeringStepDialog", null), "保存");

		// Only F3 is linked.
		assertEquals(Arrays.asList("F3"), new EvaluationStepFactorService().getFactorIdLsitByStepId(newestStepId()));
	}

	@Test
	void creditDialogKeepsTheSourceFullScoreAndTheCreditFactor() {
		creditFactor();
		ui = new UiDriver("T1", "U1");
		answering(() -> openStepDialog("CreditEvaluationStepDialog", null), (Consumer<Shell>) dialog -> {
			((Text) after(dialog, "且满分为")).setText("20");
			press(button(dialog, Arrays.asList("保存")));
		});

		EvaluationStep step = step(newestStepId());
		assertEquals("12", step.getStepType());
		assertEquals(new BigDecimal("20"), step.getEvaluationParamByKey("PARAM_CREDIT_RATE", BigDecimal.class));
		// The source name is the dialog's default.
		assertEquals("信息网查询得分", step.getEvaluationParamByKey("PARAM_CREDIT_SOURCE_NAME"));
		// The credit factor F12 is linked to the step.
		assertEquals(Arrays.asList("F12"), new EvaluationStepFactorService().getFactorIdLsitByStepId(step.getId()));
	}

	@Test
	void creditDialogKeepsTheScoreOfAStepInEvaluation() {
		creditFactor();
		ui = new UiDriver("T1", "U1");
		answering(() -> openStepDialog("CreditEvaluationStepDialog", null), "保存");
		EvaluationStep step = step(newestStepId());
		// compareTo ignores scale, so a stored 10.00 also matches the factor's score of 10.
		assertEquals(0, BigDecimal.TEN.compareTo(step.getScore()));

		// in evaluation the factor boxes are hidden; saving the name keeps the step's score
		step.setStepStatus("01");
		// Puts the step in evaluation, so the next dialog hides the factor boxes.
		stepService.updateAssignProperty(step, new String[] { "stepStatus" });
		answering(() -> openStepDialog("CreditEvaluationStepDialog", step), "保存");
		// Read back fresh, the score is still 10 after the save.
		assertEquals(0, BigDecimal.TEN.compareTo(step(step.getId()).getScore()));
	}

	@Test
	void totalPriceDialogKeepsTheEditPriceSetting() {
		ui = new UiDriver("T1", "U1");
		answering(() -> openStepDialog("TotalPriceEvaluationStepDialog", null), (Consumer<Shell>) dialog -> {
			// Toggles the check box on.
			press(button(dialog, Arrays.asList("评审过程中可修改报价")));
			press(button(dialog, Arrays.asList("保存")));
		});

		EvaluationStep step = step(newestStepId());
		assertEquals("15", step.getStepType());
		assertEquals("03", step.getEvalBidType());
		// The setting is read back as a Boolean.
		assertTrue(step.getEvaluationParamByKey("ALLOW_EDIT_PRICE", Boolean.class));
	}

	@Test
	void businessVetoDialogAddsAStepForAllExperts() {
		ui = new UiDriver("T1", "U1");
		answering(() -> openStepDialog("BusinessVetoEvaluationStepDialog", null), "保存");

		EvaluationStep step = step(newestStepId());
		assertEquals("18", step.getStepType());
		// The new business veto step is for all experts ("00"), with pass type "01".
		assertEquals("00", step.getRoleType());
		assertEquals("01", step.getPassType());
	}

	// ---------------------------------------------------------------- helpers

	/** Writes a supplier's bid price files: an index, a detail table of counted price rows and a total table */
	private static void bidPriceFiles(String supplierId, String... prices) throws IOException {
		// The supplier's bid file folder under the temporary product root set by TestRoot.
		Path folder = Path.of(FileConstants.getBidFilePath("T1", supplierId));
		Files.createDirectories(folder);
		// The index names the total and detail files written below.
		Files.writeString(folder.resolve("BidPriceTableDetailIndex.xml"), "<root><bidPriceTable><subjectTableID>T</subjectTableID>"
				+ "<totalFileName>total.xml</totalFileName><detailFileName>detail.xml</detailFileName></bidPriceTable></root>");
		StringBuilder rows = new StringBuilder();
		// Every price becomes a row marked isCount, so the detail total is the sum of the given
		// prices.
		for (String price : prices) {
			rows.append("<tr isCount=\"true\"><td>分项</td><td>").append(price).append("</td></tr>");
		}
		Files.writeString(folder.resolve("detail.xml"), "<table><head><tr><td colType=\"name\">名称</td><td colType=\"price\">金额</td></tr></head><body>"
				+ rows + "</body></table>");
		// The total table has a header and an empty body.
		Files.writeString(folder.resolve("total.xml"), "<table><head><tr><td>合计</td></tr></head><body/></table>");
	}

	/**
	 * A business step ST11 scored by the business factor F10 (type 10, 30 points, weight 50%) whose computer
	 * parameters are the given ones, under the project's evaluation method
	 */
	private EvaluationStep businessStep(String evalMethodType, BusinessParam param) {
		TenderProjectRuleEntity rule = new ProjectRuleService().getProjectRule("T1");
		rule.setEvalMethodType(evalMethodType);
		rule.setEvalPriceUnit("元");
		// Writes both rule properties, so the business factor is read under the given method and
		// the yuan unit.
		new ProjectRuleService().updateAssignProperty(rule, new String[] { "evalMethodType", "evalPriceUnit" });
		EvaluationFactor factor = factor("F10", null, "10", "商务报价");
		factor.setFactorScore(new BigDecimal(30));
		factor.setFactorMaxScore(new BigDecimal(30));
		factor.setFactorMinScore(BigDecimal.ZERO);
		// The weight of 50 halves the factor score into the final score, as the business tests
		// compute.
		factor.setFactorWeight(new BigDecimal(50));
		// The computer parameters are stored serialized on the factor.
		factor.setComputerParams(param.getSerialize());
		JsonStore.of(EvaluationFactor.class).insert(factor);
		// The step is not linked to F10 here.
		return newStep("ST11", "11", "商务评审");
	}

	/** Two bill factors (type 03): F3 with its child F31 */
	private static void billFactors() {
		JsonStore<EvaluationFactor> factors = JsonStore.of(EvaluationFactor.class);
		factors.insert(factor("F3", null, "03", "清单指标"));
		// F31 points to F3 through its parent id.
		factors.insert(factor("F31", "F3", "03", "分部分项清单"));
	}

	/** The credit factor F12 (type 04), scored 0-10 */
	private static EvaluationFactor creditFactor() {
		EvaluationFactor factor = factor("F12", null, "04", "信用评价");
		factor.setFactorScore(BigDecimal.TEN);
		factor.setFactorMaxScore(BigDecimal.TEN);
		factor.setFactorMinScore(BigDecimal.ZERO);
		// Returns what insert returns, so callers keep the stored factor.
		return JsonStore.of(EvaluationFactor.class).insert(factor);
	}

	private static EvaluationFactor factor(String id, String parentId, String type, String name) {
		EvaluationFactor factor = new EvaluationFactor();
		factor.setId(id);
		factor.setTenderId("T1");
		factor.setParentId(parentId);
		factor.setFactorType(type);
		factor.setFactorName(name);
		// The factor code is the same as the id.
		factor.setFactorCode(id);
		return factor;
	}

	/** Adds a step after the fixture's steps, for all experts */
	private EvaluationStep newStep(String id, String type, String name) {
		EvaluationStep step = new EvaluationStep();
		step.setId(id);
		step.setTenderId("T1");
		step.setStepType(type);
		step.setStepName(name);
		// One past the current highest sort number, so the step comes after every fixture step.
		step.setSortNo(stepService.getMaxEvaluationStepSortNo("T1") + 1);
		step.setStepStatus("00");
		// Status "00" and role "00": the step has not started and is for all experts.
		step.setRoleType("00");
		stepService.insert(step);
		// Returns the step as reloaded from the list, not the object that was built.
		return step(id);
	}

	private EvaluationStep step(String id) {
		// Linear search of T1's steps by id.
		for (EvaluationStep step : stepService.getEvaluationStepList("T1")) {
			if (step.getId().equals(id)) {
				return step;
			}
		}
		// Fails loudly on an id the store does not list for T1.
		throw new IllegalArgumentException(id);
	}

	private String newestStepId() {
		List<EvaluationStep> steps = stepService.getEvaluationStepList("T1");
		// Assumes the newest step is listed last; an empty list throws IndexOutOfBoundsException.
		return steps.get(steps.size() - 1).getId();
	}

	/** Marks an earlier step as finished, so that the steps after it may be submitted */
	private void done(String id) {
		EvaluationStep step = step(id);
		step.setStepStatus("02");
		// Writes only stepStatus, so the step's other fields stay as stored.
		stepService.updateAssignProperty(step, new String[] { "stepStatus" });
	}

	/** Opens a step's configuration dialog as the window's 配置环节 / 新增环节 menu items do */
	private void openStepDialog(String dialog, EvaluationStep step) {
		try {
			// openStepDialog is private on the window, so it is reached by reflection with the
			// dialog's full class name.
			Method open = EvaluationStepWindow.class.getDeclaredMethod("openStepDialog", String.class, EvaluationStep.class);
			open.setAccessible(true);
			open.invoke(ui.window, "com.gx.obe.evaluation.step.form." + dialog, step);
		} catch (InvocationTargetException e) {
			// Passes on what openStepDialog threw, instead of the reflection wrapper.
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs work while answering the modal dialogs it opens, in order: a String presses the button with that text,
	 * a Consumer fills the dialog in; a dialog left without an answer is closed. Their texts go to ui.closed.
	 */
	@SuppressWarnings("unchecked")
	private void answering(Runnable work, Object... answers) {
		// Index of the next answer, kept in an array so the timer's anonymous class can change it.
		final int[] next = { 0 };
		// done, or busy while a Consumer fills a dialog in (a nested answering() answers the dialogs it opens)
		final boolean[] done = { false, false };
		// dialogs open already belong to an outer answering()
		final Set<Shell> seen = new HashSet<Shell>(Arrays.asList(ui.display.getShells()));
		// Polls for new modal shells on the display timer, because a blocking work.run() or dialog
		// open leaves only the event loop running.
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				// Once work has returned, the poller stops rescheduling itself.
				if (done[0]) {
					return;
				}
				// Rescheduled before any answering, so polling continues while a Consumer below
				// runs its own event loop.
				ui.display.timerExec(150, this);
				// While a Consumer is filling a dialog in, the shells it opens are left to its own
				// nested answering().
				if (done[1]) {
					return;
				}
				for (Shell other : ui.display.getShells()) {
					// Skips the main shell, disposed or hidden shells and shells that are not
					// application-modal. seen.add returns false for a shell already handled, so no
					// dialog is answered twice.
					if (other == ui.shell || other.isDisposed() || !other.isVisible() || (other.getStyle() & SWT.APPLICATION_MODAL) == 0
							|| !seen.add(other)) {
						continue;
					}
					ui.closed.add(other.getText() + " " + UiDriver.texts(other));
					// Answers are used in order; once they run out, next0 is null and the dialog
					// is closed.
					Object next0 = next[0] < answers.length ? answers[next[0]++] : null;
					if (next0 instanceof Consumer) {
						// Marks the poller busy, and the finally clears the flag even if the
						// Consumer's assertion fails.
						done[1] = true;
						try {
							((Consumer<Shell>) next0).accept(other);
						} finally {
							done[1] = false;
						}
					} else if (next0 != null) {
						// A String answer presses the button with that text; press() fails on
						// assertNotNull if none is found.
						press(button(other, Arrays.asList((String) next0)));
					} else {
						other.close();
					}
					// Handles at most one dialog per tick; any other waits 150 ms for the next
					// tick.
					return;
				}
			}
		};
		// The first check comes 300 ms after scheduling, once work has had time to open its
		// dialog.
		ui.display.timerExec(300, answer);
		try {
			work.run();
			// Keeps the event loop running after work returns, so a dialog opened at the end is
			// still answered.
			ui.pump(400);
		} finally {
			// Stops the poller even when work throws.
			done[0] = true;
		}
	}

	/** The button (or toolkit button, or radio, or check box) with one of these texts under a composite */
	private static Control button(Composite parent, List<String> labels) {
		for (Control child : parent.getChildren()) {
			// Matches SWT buttons and the toolkit's EButton and ImageButton by exact text; the
			// first match found depth-first wins.
			if ((child instanceof Button && labels.contains(((Button) child).getText()))
					|| (child instanceof EButton && labels.contains(((EButton) child).getText()))
					|| (child instanceof ImageButton && labels.contains(((ImageButton) child).getText()))) {
				return child;
			}
			if (child instanceof Composite) {
				Control found = button((Composite) child, labels);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The control that follows the label with this text */
	private static Control after(Composite parent, String label) {
		// Returns the sibling that follows a Label with exactly this text, searching nested
		// composites depth-first.
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Label && label.equals(((Label) children[i]).getText()) && i + 1 < children.length) {
				return children[i + 1];
			}
			if (children[i] instanceof Composite) {
				Control found = after((Composite) children[i], label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses a control as a mouse click does (a radio deselects its siblings, a check box toggles) */
	private static void press(Control control) {
		// Fails here when the lookup found no control.
		assertNotNull(control);
		if (control instanceof Button) {
			Button button = (Button) control;
			// Only radio siblings are cleared, since setting a radio's selection in code does not
			// deselect the others.
			if ((button.getStyle() & SWT.RADIO) != 0) {
				for (Control sibling : button.getParent().getChildren()) {
					if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
						((Button) sibling).setSelection(false);
					}
				}
				button.setSelection(true);
			} else if ((button.getStyle() & SWT.CHECK) != 0) {
				// A check box flips its state, as a click would.
				button.setSelection(!button.getSelection());
			}
			// setSelection fires no event, so the Selection listeners are notified by hand.
			button.notifyListeners(SWT.Selection, new Event());
		} else {
			// Controls that are not SWT Buttons, such as the CLabel filter opener, get a left
			// MouseDown then MouseUp.
			Event event = new Event();
			event.button = 1;
			control.notifyListeners(SWT.MouseDown, event);
			control.notifyListeners(SWT.MouseUp, event);
		}
	}

	/** Replaces the text of the Text that shows oldText */
	private static void setText(Composite parent, String oldText, String newText) {
		Text text = text(parent, oldText);
		// Fails with the searched text as the message.
		assertNotNull(text, oldText);
		text.setText(newText);
	}

	/**
	 * Depth-first search for the first Text whose content equals the given string exactly, or
	 * null.
	 */
	private static Text text(Composite parent, String content) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Text && content.equals(((Text) child).getText())) {
				return (Text) child;
			}
			if (child instanceof Composite) {
				Text found = text((Composite) child, content);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the button with this text under a composite */
	private void click(Control parent, String text) {
		// The parent must be a Composite; press() fails when no button has this text.
		press(button((Composite) parent, Arrays.asList(text)));
		ui.pump(300);
	}

	/** Types a value into a cell's text editor and commits it with Enter */
	private void enterText(KTable table, int col, int row, String value) {
		// The cell editor is a Text that appears inside the table once it opens.
		openCellEditor(table, col, row);
		Text text = UiDriver.find(table, Text.class);
		assertNotNull(text);
		text.setText(value);
		Event traverse = new Event();
		// Enter sent as a traverse event commits the value to the cell.
		traverse.detail = SWT.TRAVERSE_RETURN;
		text.notifyListeners(SWT.Traverse, traverse);
		ui.pump(100);
	}

	/** Opens a cell's radio editor with the keyboard and picks a choice */
	private void chooseRadio(KTable table, int col, int row, String choice) {
		openCellEditor(table, col, row);
		// The radio choice is found by its text among the table's children, then clicked.
		click(table, choice);
	}

	private void openCellEditor(KTable table, int col, int row) {
		table.setFocus();
		// Selects the cell by column, then row, before Enter opens its editor.
		table.setSelection(col, row, false);
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		enter.character = '\r';
		// A KeyDown of Enter opens the selected cell's editor, and the pump lets it appear.
		table.notifyListeners(SWT.KeyDown, enter);
		ui.pump(100);
	}
}
