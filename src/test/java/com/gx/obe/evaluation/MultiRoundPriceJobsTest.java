/*
 * Drives the multi-round price step through its screens as leader U1 of tender T1, then checks
 * what reaches the store. Each test starts from TestRoot.reset and PriceFixture.openingPrices, so
 * S1 opens at 95000 and S2 at 100000. It then opens a new step of type 13 in the window, presses
 * buttons through Answers.run, which answers the dialogs those presses open, and pumps the display
 * so the screens can react. The local tests share addSecondLocalRound to reach S1's price view in
 * a second round, while the remote test also starts a StandIn server process and reads the files
 * it writes. The ui field holds the driver that tearDown disposes.
 */
package com.gx.obe.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import com.gx.obe.evaluation.step.review.composite.RemoteMultiRoundsPriceComposite;
import com.gx.obe.web.entity.TransactionServer;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;

import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.evaluation.step.composite.HisBidPriceResultComposite;
import com.gx.obe.evaluation.step.resutl.composite.MultiRoundsPriceResultComposite;
import com.gx.obe.evaluation.step.review.composite.MultiRoundsPriceComposite;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.service.BidPriceResultService;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ReBidPriceRoundService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;

/** Step type 13, multi-round price: local rounds entered by the leader, and remote rounds through the trading platform */
class MultiRoundPriceJobsTest {

	/**
	 * Created inside each test rather than in setUp, so tearDown checks it for null before
	 * disposing it.
	 */
	private UiDriver ui;

	@BeforeEach
	void setUp() {
		// The store is reset before the price data is added, so every test starts from the same
		// opening prices.
		TestRoot.reset();
		PriceFixture.openingPrices();
	}

	@AfterEach
	void tearDown() {
		if (ui != null) {
			ui.dispose();
		}
	}

	@Test
	void leaderAddsALocalRoundAndEntersTheNewPrice() {
		EvaluationStep step = PriceFixture.step("13", "多轮报价", "01");
		ui = new UiDriver("T1", "U1");
		// The false argument opens the step's review screen; the result screen is only shown once
		// the step is completed below.
		ui.closeDialogs(3000, () -> ui.window.runStep(step, false));
		MultiRoundsPriceComposite view = UiDriver.find(ui.window.getParentComposite(), MultiRoundsPriceComposite.class);
		assertNotNull(view);
		ui.screenshot("multi-round-local-original");

		// The add-round button asks for a confirmation, and the round it creates is read back at
		// index 1, after the opening round.
		Answers.run(ui, () -> Answers.press(Answers.find(view, "新增一轮报价")), "确定");
		// Pumping lets the screen finish the save and rebuild before the store is read.
		ui.pump(1500);
		List<BidPriceRound> rounds = new ReBidPriceRoundService().getBidPriceRoundList("T1");
		assertEquals(2, rounds.size());
		assertEquals("第二轮报价", rounds.get(1).getRoundName());

		// S1 is selected: type its second price and submit it
		HisBidPriceResultComposite prices = UiDriver.find(view, HisBidPriceResultComposite.class);
		// The first Text under the price view is the price field of the selected supplier.
		UiDriver.find(prices, Text.class).setText("90000");
		Answers.run(ui, () -> Answers.press(Answers.find(prices, "提交")), "确定");
		ui.pump(1500);
		// The prices are compared with compareTo rather than equals, so a stored 90000.00 still
		// matches 90000 whatever its scale.
		assertEquals(0, new BigDecimal("90000").compareTo(new BidPriceResultService().getBidPriceResultTableList("T1", "S1").get(0).getBidPrice()));

		// then S2, and the leader completes the step: the window shows the rounds' results
		Answers.press(Answers.find(view, "下一家>>"));
		ui.pump(500);
		HisBidPriceResultComposite next = UiDriver.find(view, HisBidPriceResultComposite.class);
		UiDriver.find(next, Text.class).setText("98000");
		Answers.run(ui, () -> Answers.press(Answers.find(next, "提交")), "确定");
		ui.pump(1000);
		ui.screenshot("multi-round-local-second");
		Answers.run(ui, () -> Answers.press(Answers.find(view, "完成多轮报价")), "确认完成");
		ui.pump(1500);
		ui.screenshot("multi-round-local-result");
		// Completing the step changes U1's own expert step record, which is read by tender, step
		// and user.
		assertEquals("02", new ExpertEvaluationStepService().getExpertEvaluationStep("T1", step.getId(), "U1").getStepStatus());
		assertNotNull(UiDriver.find(ui.window.getParentComposite(), MultiRoundsPriceResultComposite.class));
	}

	@Test
	void aPriceTypedInTheRulesUnitIsStoredInYuan() {
		TenderProjectRuleEntity rule = new ProjectRuleService().getProjectRule("T1");
		rule.setPriceUnit("万元");
		// Only priceUnit is written back, so the rest of the rule stays as the fixture left it.
		new ProjectRuleService().updateAssignProperty(rule, new String[] { "priceUnit" });

		// the item has no unit of its own: the field shows and takes 万元, as the rule says
		HisBidPriceResultComposite prices = addSecondLocalRound();
		// 9 in 万元 is 9 × 10,000 = 90000 yuan, the value the assertion expects in the store.
		UiDriver.find(prices, Text.class).setText("9");
		Answers.run(ui, () -> Answers.press(Answers.find(prices, "提交")), "确定");
		ui.pump(1500);
		assertEquals(0, new BigDecimal("90000").compareTo(new BidPriceResultService().getBidPriceResultTableList("T1", "S1").get(0).getBidPrice()));
	}

	@Test
	void anEmptyPriceInALocalRoundIsRefusedAndTheStoredPriceKept() {
		// S1 is selected: submit its second price with the field left empty
		HisBidPriceResultComposite prices = addSecondLocalRound();
		UiDriver.find(prices, Text.class).setText("");
		// Three confirmations are queued, one for each dialog that may open while the empty value
		// is refused.
		Answers.run(ui, () -> Answers.press(Answers.find(prices, "提交")), "确定", "确定", "确定");
		ui.pump(1500);
		ui.screenshot("multi-round-local-empty");
		// ui.closed holds the text of each dialog that was answered, so the refusal message is
		// looked for there; the same text serves as the failure message.
		assertTrue(ui.closed.toString().contains("请输入投标总价"), ui.closed.toString());
		// 95000 is S1's opening price from PriceFixture, so an unchanged value shows that the
		// empty submit wrote nothing.
		assertEquals(0, new BigDecimal("95000").compareTo(new BidPriceResultService().getBidPriceResultTableList("T1", "S1").get(0).getBidPrice()));
	}

	@Test
	void aPriceWhoseSaveFailedIsStoredWhenSubmittedAgain() {
		HisBidPriceResultComposite prices = addSecondLocalRound();
		// the first save fails: the round is missing from the store while S1's price is submitted
		BidPriceRound round = new ReBidPriceRoundService().getBidPriceRoundList("T1").get(1);
		// Deleting the round by id makes the next save fail while the screen still shows the
		// round.
		JsonStore.of(BidPriceRound.class).delete(JsonStore.eq("id", round.getId()));
		UiDriver.find(prices, Text.class).setText("90000");
		Answers.run(ui, () -> Answers.press(Answers.find(prices, "提交")), "确定", "确定");
		ui.pump(1500);
		assertTrue(ui.closed.toString().contains("保存失败"), ui.closed.toString());

		// Putting the same round back lets the second submit, with the 90000 still in the field,
		// succeed.
		JsonStore.of(BidPriceRound.class).insert(round);
		Answers.run(ui, () -> Answers.press(Answers.find(prices, "提交")), "确定");
		ui.pump(1500);
		assertEquals(0, new BigDecimal("90000").compareTo(new BidPriceResultService().getBidPriceResultTableList("T1", "S1").get(0).getBidPrice()));
	}

	/** U1 opens the local multi-round step and adds a second round; the price view of S1, selected, is returned. */
	private HisBidPriceResultComposite addSecondLocalRound() {
		EvaluationStep step = PriceFixture.step("13", "多轮报价", "01");
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step, false));
		MultiRoundsPriceComposite view = UiDriver.find(ui.window.getParentComposite(), MultiRoundsPriceComposite.class);
		Answers.run(ui, () -> Answers.press(Answers.find(view, "新增一轮报价")), "确定");
		ui.pump(1500);
		return UiDriver.find(view, HisBidPriceResultComposite.class);
	}

	@Test
	void leaderAppliesARemoteRoundAndGetsTheRebidPrices() throws Exception {
		// A fresh temporary directory holds what the server process writes for this run.
		Path serverData = Files.createTempDirectory("standin");
		Process server = StandIn.start(serverData);
		try {
			// The platform record that the tender points to; its URL is the started process's own,
			// so the client's remote calls reach it.
			TransactionServer record = new TransactionServer();
			record.setId("TS1");
			record.setServerName("交易平台");
			record.setServerUrl(StandIn.url(server));
			JsonStore.of(TransactionServer.class).save(record);
			TenderProjectEntity tender = new TenderProjectService().getById("T1");
			// Together with the step parameter below, these tender fields lead the window to show
			// RemoteMultiRoundsPriceComposite, which the test then requires.
			tender.setRemoteStatus("02");
			tender.setTransactionServerId("TS1");
			tender.setStageId("STAGE1");
			new TenderProjectService().updateAssignProperty(tender, new String[] { "remoteStatus", "transactionServerId", "stageId" });
			EvaluationStep step = PriceFixture.step("13", "多轮报价", "01");
			step.setEvaluationParam("BidPriceSource", "01");
			new EvaluationStepService().updateAssignProperty(step, new String[] { "params" });

			ui = new UiDriver("T1", "U1");
			ui.closeDialogs(3000, () -> ui.window.runStep(step, false));
			RemoteMultiRoundsPriceComposite view = UiDriver.find(ui.window.getParentComposite(), RemoteMultiRoundsPriceComposite.class);
			assertNotNull(view);

			// apply for round 2 for both suppliers, with a deadline tomorrow
			Consumer<Shell> fill = dialog -> {
				Text deadline = readOnlyText(dialog);
				// 86,400,000 ms is 24 hours, so the deadline is this minute tomorrow, with the
				// seconds written as 00.
				String tomorrow = new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(System.currentTimeMillis() + 86_400_000L));
				deadline.setText(tomorrow);
				// Gives the dialog time to take the deadline before the select-all and save
				// presses.
				ui.pump(800);
				Answers.press(Answers.find(dialog, "全选"));
				Answers.press(Answers.find(dialog, "保存"));
			};
			Answers.run(ui, () -> {
				Answers.press(Answers.find(view, "发起再次报价"));
				// Pumping inside the work keeps the display running while the apply dialog is open
				// and being worked by fill.
				ui.pump(2000);
			}, fill);
			ui.screenshot("multi-round-remote-applied");
			// The server writes round 2's application under the project's rebid folder; the
			// assertions match its JSON as text, so they depend on its exact spacing.
			Path round = serverData.resolve("projects/GX-2026-001/rebid/2");
			String applied = Files.readString(round.resolve("apply.json"));
			assertTrue(applied.contains("\"orgCodes\": \"ORG1,ORG2\""), applied);
			assertTrue(applied.contains("\"offerTimes\": \"1\""), applied);

			// the suppliers' re-bid files arrive on the platform; the client polls and takes them in
			StandIn.rebidZip(round.resolve("ORG1.zip"), "88000");
			StandIn.rebidZip(round.resolve("ORG2.zip"), "97000");
			BidPriceResultService prices = new BidPriceResultService();
			Answers.run(ui, () -> {
				// the client polls every 10 s: the first pass after the files arrive takes them in, the next one ends the round
				long end = System.currentTimeMillis() + 40_000;
				// Waits at most 40 s, four poll periods, until the second round's status turns 01;
				// the status is read from the store again on each pass.
				while (System.currentTimeMillis() < end && !"01".equals(new ReBidPriceRoundService().getBidPriceRoundList("T1").get(1).getRoundStatus())) {
					ui.pump(500);
				}
				// One more second lets the completion message appear, so Answers.run can confirm
				// it.
				ui.pump(1000);
			}, "确定");
			ui.screenshot("multi-round-remote-done");
			assertEquals(0, new BigDecimal("88000").compareTo(prices.getBidPriceResultTableList("T1", "S1").get(0).getBidPrice()));
			assertEquals(0, new BigDecimal("97000").compareTo(prices.getBidPriceResultTableList("T1", "S2").get(0).getBidPrice()));
			assertEquals("01", new ReBidPriceRoundService().getBidPriceRoundList("T1").get(1).getRoundStatus());
			assertTrue(ui.closed.toString().contains("第二轮报价报价已完成"), ui.closed.toString());
		} finally {
			// Stopping and waiting for the server process in finally ends it even when an
			// assertion fails.
			server.destroy();
			server.waitFor();
		}
	}

	/**
	 * Returns the first read-only Text found depth-first under parent, or null when there is none;
	 * the deadline field of the apply dialog is found this way.
	 */
	private static Text readOnlyText(Composite parent) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Text && (c.getStyle() & SWT.READ_ONLY) != 0) {
				return (Text) c;
			}
			// A nested composite is searched, and searched a second time only when it holds a
			// match, in order to return that match.
			if (c instanceof Composite && readOnlyText((Composite) c) != null) {
				return readOnlyText((Composite) c);
			}
		}
		return null;
	}
}
