package com.gx.obe.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.gx.obe.evaluation.step.resutl.composite.ExpertSignResultComposite;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.service.evaluation.EvaluationStepService;

/** The start: the main window lists the project's steps and runs a step's action into the content area. */
class EvaluationStepWindowTest {

	private UiDriver ui;

	@BeforeEach
	void setUp() {
		TestRoot.reset();
	}

	@AfterEach
	void tearDown() {
		if (ui != null) {
			ui.dispose();
		}
	}

	@Test
	void listsStepsBySortNoAndRunsTheResultAction() {
		ui = new UiDriver("T1", "U1");
		Table table = UiDriver.find(ui.window, Table.class);
		assertEquals(6, table.getItemCount());
		assertEquals("专家签到", table.getItem(0).getText(1));
		assertEquals("推荐中标候选人", table.getItem(5).getText(1));

		EvaluationStep signIn = new EvaluationStepService().getEvaluationStepList("T1").get(0);
		ui.closeDialogs(3000, () -> ui.window.runStep(signIn, true));
		ui.screenshot("window-sign-in-result");
		assertNotNull(UiDriver.find(ui.window.getParentComposite(), ExpertSignResultComposite.class));
	}

	@Test
	void unknownProjectIsReportedWithoutAWindow() {
		Shell shell = new Shell();
		try {
			String error = EvaluationStepMain.open(shell, "NO-SUCH", "U1");
			assertTrue(error.contains("NO-SUCH"));
			assertEquals(0, shell.getChildren().length);
		} finally {
			shell.dispose();
		}
	}
}
