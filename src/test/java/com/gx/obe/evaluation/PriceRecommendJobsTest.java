/*
 * Exercises the price scoring, recommendation, limit price and ranking steps of tender T1 through
 * the window as leader U1, then checks what the services and the raw store rows hold. setUp gives
 * price step ST6 a single price factor, FP. Each test marks earlier steps done, opens a step with
 * ui.window.runStep, presses controls found by press and withText, and answers the dialogs that
 * open through dialogs. The static helpers read KTable cells by reflection and turn
 * SupplierEvaluationStep and SupplierEvaluationResult rows into short strings ordered by supplier
 * id, such as "S1=01 S2=02", which the assertions compare. The UI helpers walk the control tree
 * depth-first, parent first.
 */
package com.gx.obe.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Rectangle;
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

import com.google.gson.JsonObject;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.evaluation.step.composite.BidOpenAndEvaluationResultComposite;
import com.gx.obe.evaluation.step.composite.CorrectPriceComposite;
import com.gx.obe.evaluation.step.composite.RecommonedRankEvaluationTableComposite;
import com.gx.obe.evaluation.step.composite.ShowPriceResultComposite;
import com.gx.obe.evaluation.step.composite.ViewBidPriceSingComposite;
import com.gx.obe.evaluation.step.resutl.composite.LimitPriceCheckResultComposite;
import com.gx.obe.evaluation.step.resutl.composite.PriceResultComposite;
import com.gx.obe.evaluation.step.resutl.composite.RecommendRankEvaluationResultComposite;
import com.gx.obe.evaluation.step.resutl.composite.RecommendRankResultTableComposite;
import com.gx.obe.evaluation.step.resutl.composite.RecommonedResultTableComposite;
import com.gx.obe.formula.CalculationParam;
import com.gx.obe.formula.PriceParam;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;

/**
 * The price, recommendation, limit price and ranking jobs run from the start as a user runs them: the window
 * runs a step's review and result actions, opens the step dialogs, the bid price view and the final results.
 * Leader U1 does the steps of T1 (price step ST6 with a 30-point lowest-price factor, recommendation ST7).
 */
class PriceRecommendJobsTest {

	/**
	 * Set by each test; tearDown disposes it only when a test created it.
	 */
	private UiDriver ui;

	@BeforeEach
	void setUp() {
		TestRoot.reset();
		TenderProjectRuleEntity rule = new ProjectRuleService().getProjectRule("T1");
		// Evaluation prices are kept in 元, which the limit price test relies on when it changes
		// the price unit to 万元.
		rule.setEvalPriceUnit("元");
		new ProjectRuleService().updateAssignProperty(rule, new String[] { "evalPriceUnit" });
		// price factor: lowest valid evaluation price as the base, score = base / price × 30
		PriceParam param = new PriceParam();
		param.setCalculationParam(new CalculationParam());
		param.setPriceScorePoint(2);
		EvaluationFactor factor = new EvaluationFactor();
		factor.setId("FP");
		factor.setTenderId("T1");
		factor.setFactorCode("FP");
		factor.setFactorName("价格分");
		factor.setFactorType("02");
		factor.setBidPriceCode("BID_PRICE_TOTAL_CODE");
		factor.setFactorScore(new BigDecimal(30));
		factor.setFactorMaxScore(new BigDecimal(30));
		// The factor's parameters are stored as the Java-serialized bytes of the PriceParam.
		factor.setComputerParams(serialize(param));
		JsonStore.of(EvaluationFactor.class).insert(factor);
		// Links FP to ST6, making it the only price factor and one that no later price step can
		// choose.
		new EvaluationStepService().saveEvaluationStepAndFactors(step("ST6"), List.of(factor), null, null);
	}

	@AfterEach
	void tearDown() {
		if (ui != null) {
			ui.dispose();
		}
	}

	@Test
	void priceStepScoresTheBidsAndShowsTheResult() {
		done("ST4");
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST6"), false));
		KTable table = UiDriver.find((Composite) ui.content(), KTable.class);
		// Column 3 holds the score, and rows 1 and 2 hold S1 and S2. S1's 95000 is the lowest, so
		// it scores 95000 / 95000 × 30 = 30.00, and S2 gets 95000 / 100000 × 30 = 28.50.
		assertEquals("30.00", cell(table, 3, 1));
		assertEquals("28.50", cell(table, 3, 2));

		dialogs(() -> press(withText(ui.content(), "提交评审结果")), "确认完成");
		ui.screenshot("g3-price-submitted");
		assertTrue(ui.content() instanceof PriceResultComposite);
		// The result screen replaces the review screen and its text begins with the step's
		// completed heading.
		assertTrue(UiDriver.texts(ui.content()).startsWith("[价格评分]已完成"));
		assertEquals("02", step("ST6").getStepStatus());
		// The scores must also reach the stored step rows, S1 first and then S2.
		assertEquals("30.00 28.50", stepScores("ST6"));
	}

	@Test
	void priceStepOpenedWithNoSuppliersIsSubmittedOnceARefreshFindsThem() {
		// the compliance step has failed both bidders when the price step opens ...
		done("ST4");
		// ST4 rows with accessment 02 mark both bidders as failed, so the price step opens with no
		// supplier to score.
		for (String supplierId : new String[] { "S1", "S2" }) {
			JsonObject row = new JsonObject();
			row.addProperty("tenderId", "T1");
			row.addProperty("stepId", "ST4");
			row.addProperty("supplierId", supplierId);
			row.addProperty("accessment", "02");
			JsonStore.raw("SupplierEvaluationStep").insert(row);
		}
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST6"), false));
		// ... and passes them when it is evaluated again; the expert refreshes the price step
		JsonStore.raw("SupplierEvaluationStep").modify(row -> "ST4".equals(JsonStore.str(row, "stepId")), row -> row.addProperty("accessment", "01"));
		// The refresh button is found by its tooltip since it shows no text, and every match is
		// pressed.
		for (EvalLeftButton button : all(ui.content(), EvalLeftButton.class)) {
			if ("刷新".equals(button.getToolTipText())) {
				press(button);
			}
		}
		dialogs(() -> press(withText(ui.content(), "提交评审结果")), "确认完成");
		assertEquals("02", step("ST6").getStepStatus());
		assertEquals("30.00 28.50", stepScores("ST6"));
	}

	@Test
	void priceScoresRecalculatedAfterASaveAreSubmitted() {
		done("ST4");
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST6"), false));
		// Saving and then recalculating must not block the submit; the scores stay 30.00 and 28.50
		// because the prices are unchanged.
		dialogs(() -> press(withText(ui.content(), "保存评审结果")));
		dialogs(() -> press(withText(ui.content(), "重新计算价格得分")), "确定");
		dialogs(() -> press(withText(ui.content(), "提交评审结果")), "确认完成");
		ui.screenshot("g3-price-recalculated-submitted");
		assertEquals("02", step("ST6").getStepStatus());
		assertEquals("30.00 28.50", stepScores("ST6"));
	}

	@Test
	void priceStepDialogAllowsCorrectingPricesAndTheCorrectedPriceIsScored() {
		ui = new UiDriver("T1", "U1");
		select("价格评分");
		// A lambda needs a target type to be passed as an Object answer, hence the cast to
		// Consumer.
		dialogs(() -> press(button("配置环节")), (Consumer<Shell>) dialog -> {
			press(withText(dialog, "评审过程中可修改报价"));
			press(withText(dialog, "允许修改基准价"));
			press(withText(dialog, "保存"));
		});
		// The dialog writes the price-correction flag to the project rule and the base-price flag
		// to the step, and it leaves ST6 with its single factor.
		assertEquals("01", new ProjectRuleService().getProjectRule("T1").getCorrectPrice());
		assertEquals(Boolean.TRUE, step("ST6").getEvaluationParamByKey("PARAM_CHANGMARKPRICE", Boolean.class));
		assertEquals(1, JsonStore.raw("EvaluationStepFactor").count(row -> "ST6".equals(JsonStore.str(row, "stepId"))));

		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST6"), false));
		press(withText(ui.content(), "报价修正"));
		CorrectPriceComposite correct = UiDriver.find((Composite) ui.content(), CorrectPriceComposite.class);
		Table prices = UiDriver.find(correct, Table.class);
		// Cell 3 of the second row holds S2's price; the mouse down at its centre opens the cell's
		// editor.
		Rectangle bounds = prices.getItem(1).getBounds(3);
		Event down = new Event();
		down.x = bounds.x + bounds.width / 2;
		down.y = bounds.y + bounds.height / 2;
		down.button = 1;
		prices.notifyListeners(SWT.MouseDown, down);
		Text editor = UiDriver.find(prices, Text.class);
		editor.setText("90000");
		Event enter = new Event();
		// A Return traversal on the editor commits the typed price.
		enter.detail = SWT.TRAVERSE_RETURN;
		editor.notifyListeners(SWT.Traverse, enter);
		ui.pump(300);
		ui.screenshot("g3-price-correct");
		press(withText(correct, "返回评审界面"));
		ui.pump(300);
		ui.screenshot("g3-price-corrected");

		KTable table = UiDriver.find((Composite) ui.content(), KTable.class);
		// S2 now bids 90000, the new lowest, so S2 scores 30.00 and S1 scores 90000 / 95000 × 30 =
		// 28.42.
		assertEquals("90000.00 28.42 30.00", cell(table, 1, 2) + " " + cell(table, 3, 1) + " " + cell(table, 3, 2));
	}

	@Test
	void priceStepDialogOpensForAStepWithoutAFreePriceFactor() {
		// the only price factor FP belongs to ST6, so a second price step has none to choose
		addStep("ST16", "06", "价格复核", 7);
		ui = new UiDriver("T1", "U1");
		select("价格复核");
		boolean[] opened = { false };
		// The one-element array lets the lambda report whether a dialog with a save button
		// appeared.
		dialogs(() -> press(button("配置环节")), (Consumer<Shell>) dialog -> opened[0] = withText(dialog, "保存") != null);
		assertTrue(opened[0]);
	}

	@Test
	void recommendStepRecommendsTheCheckedSuppliers() throws Exception {
		// Every step the recommendation depends on is marked complete, so ST7 can be submitted.
		done("ST1", "ST4", "ST5", "ST6", "ST10");
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST7"), false));
		KTable table = UiDriver.find((Composite) ui.content(), KTable.class);
		// the first two by rank come checked (recommendCount 2); the user unchecks the second
		assertEquals("true true", cell(table, 8, 2) + " " + cell(table, 8, 3));
		// clickCell sends a mouse down and up at the cell's centre, which toggles S2's box.
		clickCell(table, 8, 3);
		dialogs(() -> press(withText(ui.content(), "提交评审结果")), "确认完成");
		ui.screenshot("g3-recommend-submitted");
		assertTrue(ui.content() instanceof RecommonedResultTableComposite);
		assertEquals("02", step("ST7").getStepStatus());
		// recommended reads T1's SupplierEvaluationResult rows: S1 is stored with 01 and S2 with
		// 00.
		assertEquals("S1=01 S2=00", recommended());
	}

	@Test
	void recommendStepRefusedForNoRecommendationSubmitsEachSupplierOnceOnRetry() throws Exception {
		done("ST1", "ST4", "ST5", "ST6", "ST10");
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST7"), false));
		KTable table = UiDriver.find((Composite) ui.content(), KTable.class);
		// Unchecking both rows leaves nothing recommended. The refusal dialog, whose text holds
		// 至少, comes after the confirmation and takes the second answer.
		clickCell(table, 8, 2);
		clickCell(table, 8, 3);
		dialogs(() -> press(withText(ui.content(), "提交评审结果")), "确认完成", "确定");
		assertTrue(ui.closed.toString().contains("至少"), ui.closed.toString());
		clickCell(table, 8, 2);
		dialogs(() -> press(withText(ui.content(), "提交评审结果")), "确认完成");
		// A single entry per supplier shows that the retry did not save a second row for either of
		// them.
		assertEquals("S1=01 S2=02", stepAccessment("ST7"));
	}

	@Test
	void recommendResultDropsTheHighestAndLowestOfTheExpertsWhoHaveScored() {
		// four experts score ST5; three have scored S1 (80, 90, 100), the fourth not yet
		for (String id : new String[] { "3", "4" }) {
			AuthUser user = new AuthUser();
			user.setId("U" + id);
			user.setUserName("专家" + id);
			JsonStore.of(AuthUser.class).save(user);
			Expert expert = new Expert();
			expert.setId("E" + id);
			expert.setTenderId("T1");
			expert.setUserId("U" + id);
			expert.setIsLeader("0");
			expert.setSignType("01");
			JsonStore.of(Expert.class).save(expert);
		}
		for (String[] score : new String[][] { { "U1", "80" }, { "U2", "90" }, { "U3", "100" } }) {
			ExpertEvaluationResult result = new ExpertEvaluationResult();
			result.setTenderId("T1");
			result.setStepId("ST5");
			result.setSupplierId("S1");
			result.setUserId(score[0]);
			result.setEvaluationScore(new BigDecimal(score[1]));
			result.setEvaluationFinalScore(new BigDecimal(score[1]));
			new ExpertEvaluationResultService().insert(result);
		}
		EvaluationStep recommend = step("ST7");
		// The assertion below ties this summary type to dropping the highest and lowest scores.
		recommend.setSummaryType("01");
		new EvaluationStepService().updateAssignProperty(recommend, new String[] { "summaryType" });

		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST7"), true));
		KTable table = UiDriver.find((Composite) ui.content(), KTable.class);
		int col = 0;
		// The score column and the S1 row are found by their text, so the assertion does not
		// depend on the table layout.
		while (!"最终得分".equals(cell(table, col, 0))) {
			col++;
		}
		int row = 1;
		while (!"甲科技有限公司".equals(cell(table, 0, row))) {
			row++;
		}
		// Of 80, 90 and 100, the highest and the lowest are dropped, which leaves 90; U4, who has
		// no score, does not count.
		assertEquals("90.00", cell(table, col, row));
	}

	@Test
	void recommendStepDialogSavesTheOrderOfPriority() {
		ui = new UiDriver("T1", "U1");
		select("推荐中标候选人");
		dialogs(() -> press(button("配置环节")), (Consumer<Shell>) dialog -> {
			Combo first = UiDriver.find(dialog, Combo.class);
			// Combo.select sends no event, so a Selection event is sent for the dialog to take the
			// new choice; item 2 is saved as evaluation_price_dec.
			first.select(2);
			first.notifyListeners(SWT.Selection, new Event());
			press(withText(dialog, "保存"));
		});
		assertEquals("evaluation_price_dec", new ProjectRuleService().getProjectRule("T1").getOrderFirst());
		// The dialog does not touch the recommend count here, and it reads 2.
		assertEquals(2, new ProjectRuleService().getProjectRule("T1").getRecommendCountNotNull());
	}

	@Test
	void limitPriceStepAddedWithALimitRejectsTheBidAboveIt() {
		done("ST1", "ST4", "ST5", "ST6", "ST10", "ST7");
		EvaluationStep limit = addStep("ST8", "08", "限价评审", 7);
		ui = new UiDriver("T1", "U1");
		select("限价评审");
		dialogs(() -> press(button("配置环节")), (Consumer<Shell>) dialog -> {
			// The second Text of the dialog takes the limit.
			all(dialog, Text.class).get(1).setText("98000");
			press(withText(dialog, "保存"));
		});
		assertEquals(0, new BigDecimal(98000).compareTo(new TenderProjectService().getById("T1").getBidPriceLimit()));

		ui.closeDialogs(3000, () -> ui.window.runStep(limit, false));
		dialogs(() -> press(withText(ui.content(), "提交评审结果")), "确认完成");
		ui.screenshot("g3-limit-submitted");
		assertTrue(ui.content() instanceof LimitPriceCheckResultComposite);
		// S1's 95000 is under the 98000 limit and passes with 01; S2's 100000 is above it and
		// fails with 02.
		assertEquals("S1=01 S2=02", stepAccessment(limit.getId()));
	}

	@Test
	void limitPriceDialogKeepsTheLimitEnteredInThePriceUnit() {
		// prices in 万元, evaluation prices in 元 (setUp); the limit 98000 元 shows as 9.8 (万元)
		TenderProjectRuleEntity rule = new ProjectRuleService().getProjectRule("T1");
		rule.setPriceUnit("万元");
		new ProjectRuleService().updateAssignProperty(rule, new String[] { "priceUnit" });
		TenderProjectEntity tender = new TenderProjectService().getById("T1");
		tender.setBidPriceLimit(new BigDecimal(98000));
		new TenderProjectService().updateAssignProperty(tender, new String[] { "bidPriceLimit" });
		addStep("ST8", "08", "限价评审", 7);
		ui = new UiDriver("T1", "U1");
		select("限价评审");
		// Saving without any change must write back the same 98000 元, even though the field shows
		// it in 万元 as 9.8.
		dialogs(() -> press(button("配置环节")), (Consumer<Shell>) dialog -> press(withText(dialog, "保存")));
		assertEquals(0, new BigDecimal(98000).compareTo(new TenderProjectService().getById("T1").getBidPriceLimit()));
	}

	@Test
	void rankStepAddedWithTwoRanksRanksTheSuppliersAndTheRecommendationCountsTheVotes() throws Exception {
		done("ST1", "ST4", "ST5", "ST6", "ST10");
		addStep("ST9", "09", "推荐排名", 7);
		ui = new UiDriver("T1", "U1");
		select("推荐排名");
		dialogs(() -> press(button("配置环节")), (Consumer<Shell>) dialog -> {
			// The second Text of the dialog is the number of ranks, saved as RECOMMEND_COUNT.
			all(dialog, Text.class).get(1).setText("2");
			press(withText(dialog, "保存"));
		});
		EvaluationStep rank = step("ST9");
		assertEquals(Integer.valueOf(2), rank.getEvaluationParamByKey("RECOMMEND_COUNT", Integer.class));

		ui.closeDialogs(3000, () -> ui.window.runStep(rank, false));
		List<Control> choose = all(ui.content(), Control.class);
		// Only the controls showing the choose label remain, one per rank.
		choose.removeIf(c -> !"选择".equals(text(c)));
		assertEquals(2, choose.size());
		// each rank's dialog offers the suppliers not yet ranked, the first of them preselected
		dialogs(() -> press(choose.get(0)), "确定");
		dialogs(() -> press(choose.get(1)), "确定");
		dialogs(() -> press(withText(ui.content(), "提交评审结果")), "确认完成");
		ui.screenshot("g3-rank-submitted");
		assertTrue(ui.content() instanceof RecommendRankEvaluationResultComposite);
		assertEquals("02", new ExpertEvaluationStepService().getExpertEvaluationStep("T1", "ST9", "U1").getStepStatus());

		// with a ranking step the recommendation shows the ranking votes
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST7"), false));
		ui.screenshot("g3-recommend-rank-review");
		KTable table = UiDriver.find((Composite) ui.content(), KTable.class);
		assertNotNull(UiDriver.find((Composite) ui.content(), RecommonedRankEvaluationTableComposite.class));
		// Each supplier's name and its vote count of 1 are read from rows 2 and 3.
		assertEquals("甲科技有限公司 1 乙贸易有限公司 1", cell(table, 0, 2) + " " + cell(table, 2, 2) + " " + cell(table, 0, 3) + " " + cell(table, 4, 3));
		// Opening ST7's result side while a ranking step exists shows the rank result table.
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST7"), true));
		assertTrue(ui.content() instanceof RecommendRankResultTableComposite);
	}

	@Test
	void rankStepKeepsBothRanksWhenTwoSavedSuppliersSwapPlaces() {
		done("ST1", "ST4", "ST5", "ST6", "ST10");
		EvaluationStep rank = addStep("ST9", "09", "推荐排名", 7);
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(rank, false));
		List<Control> choose = all(ui.content(), Control.class);
		choose.removeIf(c -> !"选择".equals(text(c)));
		dialogs(() -> press(choose.get(0)), "确定");
		dialogs(() -> press(choose.get(1)), "确定");
		dialogs(() -> press(withText(ui.content(), "保存评审结果")));

		// reopened: S1 first, S2 second; both rows are emptied and refilled the other way round
		ui.closeDialogs(3000, () -> ui.window.runStep(rank, false));
		List<Control> links = all(ui.content(), Control.class);
		// Choose and delete links remain, in tree order. The two delete presses empty both ranks
		// before the two choose presses fill them again.
		links.removeIf(c -> !"选择".equals(text(c)) && !"删除".equals(text(c)));
		press(links.get(3));
		press(links.get(1));
		dialogs(() -> press(links.get(0)), "确定");
		dialogs(() -> press(links.get(2)), "确定");
		dialogs(() -> press(withText(ui.content(), "保存评审结果")));

		ExpertEvaluationResultService results = new ExpertEvaluationResultService();
		// After the swap, U1's stored results give S2 rank 1 and S1 rank 2.
		assertEquals(1, results.getExpertEvaluationResult("T1", "ST9", "S2", "U1").getSortNoIntValue());
		assertEquals(2, results.getExpertEvaluationResult("T1", "ST9", "S1", "U1").getSortNoIntValue());
	}

	@Test
	void recommendResultListsTheSuppliersByTheirFinalRank() {
		// a third bidder; the ranking step ranked S3 first and S1 second, S2 got no rank
		Supplier third = new Supplier();
		third.setId("S3");
		third.setTenderId("T1");
		third.setSupplierName("丙建设有限公司");
		third.setSortNo(3);
		// S3 is a third supplier with an opening record at 98000.
		JsonStore.of(Supplier.class).save(third);
		SupplierOpeningResult opened = new SupplierOpeningResult();
		opened.setTenderId("T1");
		opened.setSupplierId("S3");
		opened.setBidOpeningStatus("01");
		opened.setBidPrice(new BigDecimal(98000));
		JsonStore.of(SupplierOpeningResult.class).save(opened);
		addStep("ST9", "09", "推荐排名", 7);
		// Ranks are written straight into SupplierEvaluationStep for ST9, and S2 gets no row.
		for (String[] rank : new String[][] { { "S1", "2" }, { "S3", "1" } }) {
			SupplierEvaluationStep ranked = new SupplierEvaluationStep();
			ranked.setTenderId("T1");
			ranked.setStepId("ST9");
			ranked.setSupplierId(rank[0]);
			ranked.setSortNo(Integer.valueOf(rank[1]));
			JsonStore.of(SupplierEvaluationStep.class).save(ranked);
		}

		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST7"), true));
		KTable table = UiDriver.find((Composite) ui.content(), KTable.class);
		// S3 and S1 follow their ranks, and unranked S2 comes last.
		assertEquals("丙建设有限公司 甲科技有限公司 乙贸易有限公司", cell(table, 0, 2) + " " + cell(table, 0, 3) + " " + cell(table, 0, 4));
	}

	@Test
	void viewBidPriceShowsThePricesAndScoresWhenTheRulesAllow() {
		done("ST4");
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST6"), false));
		dialogs(() -> press(withText(ui.content(), "提交评审结果")), "确认完成");
		select("价格评分");
		List<String> scores = new ArrayList<String>();
		dialogs(() -> press(button("查看报价")), (Consumer<Shell>) dialog -> {
			ui.screenshot("g3-view-price");
			assertEquals("查看价格得分", dialog.getText());
			KTable table = UiDriver.find(UiDriver.find(dialog, ShowPriceResultComposite.class), KTable.class);
			scores.add(cell(table, 1, 1) + " " + cell(table, 2, 1) + " " + cell(table, 2, 2));
			dialog.close();
		});
		// Column 1 shows S1's price, and column 2 the scores of S1 and S2.
		assertEquals("95000.00 30.00 28.50", scores.get(0));

		TenderProjectRuleEntity rule = new ProjectRuleService().getProjectRule("T1");
		// Turning off both viewing rules and giving U1's expert row evalBidType 3 takes away the
		// right to view.
		rule.setViewBidPrice("00");
		rule.setViewPriceScore("00");
		new ProjectRuleService().updateAssignProperty(rule, new String[] { "viewBidPrice", "viewPriceScore" });
		JsonStore.raw("Expert").modify(row -> "U1".equals(JsonStore.str(row, "userId")), row -> row.addProperty("evalBidType", 3));
		// Clearing the list makes the refusal message its first entry.
		ui.closed.clear();
		ui.closeDialogs(500, () -> press(button("查看报价")));
		assertTrue(ui.closed.get(0).contains("您无查看报价（报价得分）的权限！"), ui.closed.toString());
	}

	@Test
	void finalResultsShowTheRecommendationAndTheOpeningPrices() {
		ui = new UiDriver("T1", "U1");
		List<String> seen = new ArrayList<String>();
		dialogs(() -> press(button("评标结果")), (Consumer<Shell>) dialog -> {
			BidOpenAndEvaluationResultComposite tabs = UiDriver.find(dialog, BidOpenAndEvaluationResultComposite.class);
			// The marker records whether the recommendation table is on the default tab; the
			// opening tab then lists the suppliers' names in the first grid column.
			seen.add(UiDriver.find(tabs, RecommonedResultTableComposite.class) != null ? "recommend" : "none");
			press(withText(tabs, "开标结果"));
			ui.pump(300);
			ui.screenshot("g3-final-opening");
			Grid grid = UiDriver.find(UiDriver.find(tabs, ViewBidPriceSingComposite.class), Grid.class);
			for (int i = 0; i < grid.getItemCount(); i++) {
				seen.add(grid.getItem(i).getText(0));
			}
			dialog.close();
		});
		assertEquals("[recommend, 甲科技有限公司, 乙贸易有限公司]", seen.toString());
	}

	@Test
	void aResultScreenAppliesForReEvaluation() {
		done("ST4");
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST6"), false));
		dialogs(() -> press(withText(ui.content(), "提交评审结果")), "确认完成");
		dialogs(() -> press(withText(ui.content(), "申请打回价格评分")), (Consumer<Shell>) dialog -> {
			List<Text> texts = all(dialog, Text.class);
			// The last Text of the dialog is the reason field.
			texts.get(texts.size() - 1).setText("价格得分有误");
			ui.screenshot("g3-apply-reevaluation");
			press(withText(dialog, "申请打回"));
		});
		ExpertEvaluationStep mine = new ExpertEvaluationStepService().getExpertEvaluationStep("T1", "ST6", "U1");
		assertEquals("01", mine.getApplyStatus());
		// endsWith allows the stored reason to carry text before the typed words.
		assertTrue(mine.getApplyReason().endsWith("价格得分有误"), mine.getApplyReason());
	}

	// ---- data ----

	static byte[] serialize(Object object) {
		// Writes the object with Java serialization and returns the bytes. An IOException is
		// rethrown as an unchecked IllegalStateException, so callers need no throws clause.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	/** A step as the data of a project holds it: led by the leader, not started */
	static EvaluationStep addStep(String id, String type, String name, int sortNo) {
		EvaluationStep step = new EvaluationStep();
		step.setId(id);
		step.setTenderId("T1");
		step.setStepType(type);
		step.setStepName(name);
		step.setSortNo(sortNo);
		step.setStepStatus("00");
		step.setRoleType("01");
		return new EvaluationStepService().saveEvaluationStep(step);
	}

	static EvaluationStep step(String id) {
		// Looks the step up by id in the service's STORE on each call rather than keeping a
		// reference.
		return EvaluationStepService.STORE.get(id);
	}

	/** Marks steps as completed (earlier steps must be done before a later one is submitted) */
	static void done(String... ids) {
		for (String id : ids) {
			EvaluationStep step = step(id);
			step.setStepStatus("02");
			// Only stepStatus is written back.
			new EvaluationStepService().updateAssignProperty(step, new String[] { "stepStatus" });
		}
	}

	static String stepScores(String stepId) {
		StringBuilder sb = new StringBuilder();
		// Rows of the step are sorted by supplierId, so S1 comes before S2.
		for (JsonObject row : JsonStore.raw("SupplierEvaluationStep").rows(row -> stepId.equals(JsonStore.str(row, "stepId")), JsonStore.byStr("supplierId"))) {
			// setScale(2) without a rounding mode pads 30 to 30.00, but it throws
			// ArithmeticException for a score with more than two non-zero decimals.
			sb.append(sb.length() == 0 ? "" : " ").append(JsonStore.dec(row, "evaluationFinalScore").setScale(2).toPlainString());
		}
		return sb.toString();
	}

	static String stepAccessment(String stepId) {
		StringBuilder sb = new StringBuilder();
		for (JsonObject row : JsonStore.raw("SupplierEvaluationStep").rows(row -> stepId.equals(JsonStore.str(row, "stepId")), JsonStore.byStr("supplierId"))) {
			sb.append(sb.length() == 0 ? "" : " ").append(JsonStore.str(row, "supplierId")).append('=').append(JsonStore.str(row, "accessment"));
		}
		return sb.toString();
	}

	static String recommended() {
		StringBuilder sb = new StringBuilder();
		// Only tenderId filters here, so rows of any step of T1 are included.
		for (JsonObject row : JsonStore.raw("SupplierEvaluationResult").rows(row -> "T1".equals(JsonStore.str(row, "tenderId")), JsonStore.byStr("supplierId"))) {
			sb.append(sb.length() == 0 ? "" : " ").append(JsonStore.str(row, "supplierId")).append('=').append(JsonStore.str(row, "recommend"));
		}
		return sb.toString();
	}

	// ---- driving the screens as a user ----

	/** Selects the step of that name in the window's step list */
	void select(String stepName) {
		// The first Table in the window is taken as the step list, with the step names in column
		// 1.
		Table table = UiDriver.find(ui.window, Table.class);
		for (int i = 0; i < table.getItemCount(); i++) {
			if (stepName.equals(table.getItem(i).getText(1))) {
				// setSelection sends no Selection event; it only marks the row.
				table.setSelection(i);
				return;
			}
		}
		throw new AssertionError("no step " + stepName);
	}

	Button button(String text) {
		// withText returns null when no control matches, and a match that is not a Button makes
		// the cast fail.
		return (Button) withText(ui.window, text);
	}

	/**
	 * Runs work; each dialog that opens meanwhile takes the next answer: a label to press, or a Consumer that
	 * works the dialog. A dialog left without an answer is closed. Toasts (no buttons) are left alone.
	 */
	void dialogs(Runnable work, Object... answers) {
		// Single-element arrays let the anonymous Runnable advance the answer index and read the
		// stop flag.
		final int[] next = { 0 };
		final boolean[] done = { false };
		// Shells already handled are kept here, so each dialog is answered once even while it
		// stays open across timer runs.
		final Set<Shell> seen = new HashSet<Shell>();
		Runnable answerer = new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				if (done[0]) {
					return;
				}
				// The timer is rescheduled every 200 ms before any answer runs, so a dialog opened
				// from inside an answer is still found.
				ui.display.timerExec(200, this);
				for (Shell shell : ui.display.getShells()) {
					// Skips the main shell, disposed or hidden shells, shells seen before, and
					// tool-style shells, which are the toasts.
					if (shell == ui.shell || shell.isDisposed() || !shell.isVisible() || !seen.add(shell) || (shell.getStyle() & SWT.TOOL) != 0) {
						continue;
					}
					// Each dialog's title and texts are recorded before it is answered, for later
					// assertions on ui.closed.
					ui.closed.add(shell.getText() + " " + UiDriver.texts(shell));
					// Answers are used in the order the dialogs appear; once they run out, the
					// answer is null and the dialog is only closed.
					Object answer = next[0] < answers.length ? answers[next[0]++] : null;
					if (answer instanceof Consumer) {
						((Consumer<Shell>) answer).accept(shell);
					} else if (answer != null) {
						press(withText(shell, (String) answer));
					}
					// A dialog still open after its answer is closed, so it cannot hold up the
					// work.
					if (!shell.isDisposed()) {
						shell.close();
					}
				}
			}
		};
		// The first check comes 500 ms after scheduling.
		ui.display.timerExec(500, answerer);
		try {
			work.run();
			// Pumping after the work gives dialogs that open late a chance to be answered.
			ui.pump(600);
		} finally {
			// The flag stops the timer chain at its next run, even when the work throws.
			done[0] = true;
		}
	}

	/** Clicks a control: a Button by selection (a check box toggles), a drawn button or link by the mouse */
	static void press(Control control) {
		if (control == null) {
			throw new AssertionError("nothing to press");
		}
		if (control instanceof Button) {
			Button button = (Button) control;
			// notifyListeners does not change the state of a check box or radio button, so it is
			// flipped here first, as a click would do.
			if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
				button.setSelection(!button.getSelection());
			}
			button.notifyListeners(SWT.Selection, new Event());
			return;
		}
		// Other controls get a left-button mouse down followed by a mouse up.
		Event down = new Event();
		down.button = 1;
		control.notifyListeners(SWT.MouseDown, down);
		Event up = new Event();
		up.button = 1;
		// The down handler may dispose the control, so the up event is sent only while the control
		// still exists.
		if (!control.isDisposed()) {
			control.notifyListeners(SWT.MouseUp, up);
		}
	}

	static String text(Control control) {
		try {
			// getText is looked up by reflection because controls share no type that declares it.
			// A missing method, an exception thrown by it, or a non-String result gives null.
			Object text = control.getClass().getMethod("getText").invoke(control);
			return text instanceof String ? (String) text : null;
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	/** The first control under parent that can be pressed (no label or text field) and shows text */
	static Control withText(Control parent, String text) {
		for (Control control : all(parent, Control.class)) {
			// Shells, labels and text fields are skipped even when their text matches, so a
			// heading or an input with the same words is never returned instead of a pressable
			// control.
			if (!(control instanceof Shell || control instanceof Label || control instanceof CLabel || control instanceof Text) && text.equals(text(control))) {
				return control;
			}
		}
		return null;
	}

	static <T> List<T> all(Control parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The parent itself is included when it is of the type, and the children follow
		// depth-first, so index 0 is the topmost match.
		if (type.isInstance(parent)) {
			found.add(type.cast(parent));
		}
		if (parent instanceof Composite) {
			for (Control child : ((Composite) parent).getChildren()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	/** What a KTable cell shows */
	static String cell(KTable table, int col, int row) {
		try {
			// KTable keeps its model in a private field that is read by reflection. The cast
			// assumes a CommonKtableCModel, and String.valueOf turns a null cell into "null".
			Field model = KTable.class.getDeclaredField("model");
			model.setAccessible(true);
			return String.valueOf(((CommonKtableCModel) model.get(table)).getContentAt(col, row));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Where a KTable cell lies on the table */
	static Rectangle cellRect(KTable table, int col, int row) throws ReflectiveOperationException {
		// getCellRect is called by reflection with access forced, looked up by its (int, int)
		// signature.
		Method rect = KTable.class.getDeclaredMethod("getCellRect", int.class, int.class);
		rect.setAccessible(true);
		return (Rectangle) rect.invoke(table, col, row);
	}

	/** Clicks a KTable cell as the user does: mouse down and up in the cell */
	static void clickCell(KTable table, int col, int row) throws ReflectiveOperationException {
		Rectangle bounds = cellRect(table, col, row);
		for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
			Event event = new Event();
			// The event points at the cell's centre, so the table's mouse handlers resolve it to
			// that cell.
			event.x = bounds.x + bounds.width / 2;
			event.y = bounds.y + bounds.height / 2;
			event.button = 1;
			table.notifyListeners(type, event);
		}
	}
}
