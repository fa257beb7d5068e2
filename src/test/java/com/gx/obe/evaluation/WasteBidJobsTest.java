/*
 * UI tests that drive the evaluation window for tender T1 as user U1 through UiDriver and Answers,
 * then check what was stored through the services. The tests cover a step of type 14: saving its
 * reason and vote flag from the config dialog, running the vote until the tender's effective type
 * turns "02", and filling and reading the clause dialog. Each test creates its own UiDriver, and
 * tearDown disposes it. Outcomes are checked by reading the services after the UI work ends.
 */
package com.gx.obe.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.gx.obe.evaluation.step.dialog.SelectBidRegulationsDialog;
import com.gx.obe.evaluation.step.review.composite.WasteBidProjectEvaluationComposite;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;

/** Step type 14, waste-bid vote: the manager states the reason, the experts vote, the majority decides */
class WasteBidJobsTest {

	/**
	 * Set by each test and disposed after it; it stays null when a test fails before creating it,
	 * so tearDown checks for null first.
	 */
	private UiDriver ui;

	@BeforeEach
	void setUp() {
		// Each test writes to the tender and the step records, so the shared test state is reset
		// before every test.
		TestRoot.reset();
	}

	@AfterEach
	void tearDown() {
		if (ui != null) {
			ui.dispose();
		}
	}

	@Test
	void stepDialogKeepsTheReasonAndTheVote() {
		// The saved step is later read back by type "14", so the fixture's type must match that
		// lookup.
		EvaluationStep step = PriceFixture.step("14", "废标", "00");
		ui = new UiDriver("T1", "U1");
		// Gets the dialog shell, puts the reason into its first StyledText and presses 确定. It
		// pumps events for 300 ms so the save can run before the shell is closed.
		Consumer<Shell> fill = dialog -> {
			UiDriver.find(dialog, StyledText.class).setText("有效投标人不足三家");
			Answers.press(Answers.find(dialog, "确定"));
			ui.pump(300);
			dialog.close();
		};
		Answers.run(ui, () -> configure(ui, step), fill, "确定");
		// The reason typed in the dialog is stored on the tender as effectiveMemo, not on the
		// step.
		assertEquals("有效投标人不足三家", new TenderProjectService().getById("T1").getEffectiveMemo());
		EvaluationStep saved = new EvaluationStepService().getEvaluationStepListByType("T1", "14").get(0);
		// The test never sets the vote flag itself, so a true value here shows that the dialog
		// saved it.
		assertEquals(Boolean.TRUE, saved.getEvaluationParamByKey("PARAM_WASTE_NEED_VOTE", Boolean.class));
	}

	@Test
	void expertsVoteAndTheMajorityWastesTheBid() {
		TenderProjectEntity tender = new TenderProjectService().getById("T1");
		tender.setEffectiveMemo("有效投标人不足三家");
		// Only the named property is written, so the other tender fields keep the values set by
		// the reset.
		new TenderProjectService().updateAssignProperty(tender, new String[] { "effectiveMemo" });
		EvaluationStep step = PriceFixture.step("14", "废标", "00");
		step.setEvaluationParam("PARAM_WASTE_NEED_VOTE", true);
		new EvaluationStepService().updateAssignProperty(step, new String[] { "params" });
		// the other expert has voted on his own client
		ExpertEvaluationResult other = new ExpertEvaluationResult();
		other.setTenderId("T1");
		other.setStepId(step.getId());
		other.setUserId("U2");
		// U2's stored vote "02" is the same value the tender's effective type must reach once U1
		// votes.
		other.setAccessment("02");
		new ExpertEvaluationResultService().insert(other);

		ui = new UiDriver("T1", "U1");
		// Any dialog that opens while the step starts is closed within 3 seconds, so the composite
		// can be found afterwards.
		ui.closeDialogs(3000, () -> ui.window.runStep(step, false));
		WasteBidProjectEvaluationComposite view = UiDriver.find(ui.window.getParentComposite(), WasteBidProjectEvaluationComposite.class);
		assertTrue(UiDriver.texts(view).contains("有效投标人不足三家"));
		Answers.press(Answers.find(view, "废标"));
		// The vote is saved outside this call, so the loop pumps UI events for up to 20 seconds
		// until the effective type reads "02". On a timeout, the assertion below fails.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !"02".equals(new TenderProjectService().getById("T1").getEffectiveType())) {
			ui.pump(200);
		}
		ui.screenshot("waste-bid-voted");
		assertEquals("02", new TenderProjectService().getById("T1").getEffectiveType());

		// the result: my vote, no vote buttons
		ui.closeDialogs(3000, () -> ui.window.runStep(step, true));
		view = UiDriver.find(ui.window.getParentComposite(), WasteBidProjectEvaluationComposite.class);
		ui.pump(800);
		ui.screenshot("waste-bid-result");
		assertTrue(UiDriver.texts(view).contains("您已投票：废标"));
		// Answers.find yields null when no such button exists, so this checks that the vote
		// buttons are gone from the result view.
		assertFalse(Answers.find(view, "不废标") != null);
	}

	@Test
	void wasteClausesComeFromTheShippedFileWhenTheProjectHasNone() {
		ui = new UiDriver("T1", "U1");
		TenderProjectEntity tender = new TenderProjectService().getById("T1");
		// A one-element array lets the dialog callback hand the row count back out of the lambda.
		int[] rows = { -1 };
		Answers.run(ui, () -> new SelectBidRegulationsDialog(ui.shell, tender, contents -> { }).open(), (Consumer<Shell>) dialog -> {
			rows[0] = UiDriver.find(dialog, Grid.class).getItemCount();
			ui.screenshot("waste-clauses");
			dialog.close();
		});
		// The project has no clauses of its own, so the Grid is filled from the shipped file,
		// which holds 10 rows.
		assertEquals(10, rows[0]);
	}

	@Test
	void chosenWasteClausesAreJoinedWithoutTrailingBlankLines() {
		ui = new UiDriver("T1", "U1");
		TenderProjectEntity tender = new TenderProjectService().getById("T1");
		String[] chosen = { null };
		Answers.run(ui, () -> new SelectBidRegulationsDialog(ui.shell, tender, contents -> chosen[0] = contents).open(), (Consumer<Shell>) dialog -> {
			Grid grid = UiDriver.find(dialog, Grid.class);
			// Checks column 0 in rows 0 and 4; the expected text below joins those two clauses in
			// row order.
			grid.getItem(0).setChecked(0, true);
			grid.getItem(4).setChecked(0, true);
			Answers.press(Answers.find(dialog, "确定"));
		});
		// The clauses are separated by one blank line (\r\n\r\n), and nothing follows the last
		// one.
		assertEquals("[属于串通投标] 投标人之间协商投标报价等投标文件的实质性内容。\r\n\r\n[视为串通投标] 不同投标人的投标文件由同一单位或者个人编制。", chosen[0]);
	}

	/** Selects the step in the window's list and presses 配置环节, as the manager does */
	static void configure(UiDriver ui, EvaluationStep step) {
		// Takes the first Table in the window; its rows carry EvaluationStep objects as data.
		Table table = UiDriver.find(ui.window, Table.class);
		for (int i = 0; i < table.getItemCount(); i++) {
			// Rows are matched by step id, because the table's data objects need not be the same
			// instances as the fixture step.
			if (step.getId().equals(((EvaluationStep) table.getItem(i).getData()).getId())) {
				table.setSelection(i);
			}
		}
		Answers.press(Answers.find(ui.window, "配置环节"));
		// If no row matched, the selection is empty and indexing [0] throws, so the test stops
		// here.
		assertNotNull(table.getSelection()[0]);
	}
}
