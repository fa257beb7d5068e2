/*
 * Opens the main window for project T1 as different users and checks the step list, running a
 * step, and the refusal paths. The last test chains three users on one pre-evaluation step. The
 * expert submits it for audit, then the leader and then the manager each open the task from their
 * task tab and adopt it. Only after that is the step finished. Each window is disposed before the
 * next user opens one, and tearDown disposes the last.
 */
package com.gx.obe.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.gx.obe.evaluation.step.resutl.composite.ExpertSignResultComposite;
import com.gx.obe.evaluation.step.resutl.composite.PreEvaluationResultComposite;
import com.gx.obe.evaluation.step.resutl.composite.PriceResultComposite;
import com.gx.obe.evaluation.step.review.composite.PreEvaluationComposite;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;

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
		// The fixture project has six steps, listed in sortNo order with the step name in column
		// 1.
		assertEquals(6, table.getItemCount());
		assertEquals("专家签到", table.getItem(0).getText(1));
		assertEquals("推荐中标候选人", table.getItem(5).getText(1));

		EvaluationStep signIn = new EvaluationStepService().getEvaluationStepList("T1").get(0);
		// Passing true opens the step's result rather than its review.
		ui.closeDialogs(3000, () -> ui.window.runStep(signIn, true));
		ui.screenshot("window-sign-in-result");
		assertNotNull(UiDriver.find(ui.window.getParentComposite(), ExpertSignResultComposite.class));
	}

	@Test
	void unknownProjectIsReportedWithoutAWindow() {
		Shell shell = new Shell();
		try {
			// open reports a missing project as a returned message that names the id, and it adds
			// nothing to the shell.
			String error = EvaluationStepMain.open(shell, "NO-SUCH", "U1");
			assertTrue(error.contains("NO-SUCH"));
			assertEquals(0, shell.getChildren().length);
		} finally {
			shell.dispose();
		}
	}

	@Test
	void expertSeesOnlyHisStepsAndARefusedReviewKeepsTheWindow() {
		ui = new UiDriver("T1", "U2");
		Table table = UiDriver.find(ui.window, Table.class);
		// the leader's price and recommendation steps are hidden
		assertEquals(4, table.getItemCount());
		table.setSelection(0);
		// DefaultSelection acts as a double-click on the first row. The refusal dialog is closed
		// and its text is recorded.
		ui.closeDialogs(500, () -> table.notifyListeners(SWT.DefaultSelection, new Event()));
		assertFalse(ui.shell.isDisposed());
		assertTrue(ui.closed.toString().contains("操作失败"), ui.closed.toString());

		// a leader-only step opens its result, never its review
		EvaluationStep price = new EvaluationStepService().getEvaluationStepList("T1").get(3);
		ui.closeDialogs(3000, () -> ui.window.runStep(price, false));
		assertTrue(ui.content() instanceof PriceResultComposite, String.valueOf(ui.content()));
	}

	@Test
	void preEvaluationAuditGoesFromExpertToLeaderToManager() {
		// U2 reviews the technical factors (F21, F22) of both suppliers, his opinions already written
		EvaluationStep step = PreEvaluationJobsTest.stepWithOpinions("U2");
		ExpertEvaluationStepService progress = new ExpertEvaluationStepService();

		ui = new UiDriver("T1", "U2");
		ui.closeDialogs(3000, () -> ui.window.runStep(step, false));
		PreEvaluationComposite review = UiDriver.find(ui.window.getParentComposite(), PreEvaluationComposite.class);
		Answers.run(ui, () -> Answers.press(Answers.find(review, "提交审核")), "确认完成");
		// 11 is the stored status right after submitting for audit, before anyone has audited it.
		assertEquals("11", progress.getExpertEvaluationStep("T1", step.getId(), "U2").getStepStatus());
		ui.dispose();

		// the leader, then the manager, opens the task from his list and adopts it
		for (String auditor : new String[] { "U1", "PM1" }) {
			ui = new UiDriver("T1", auditor);
			// The task list is the table on the window's second tab.
			Table tasks = (Table) UiDriver.find(ui.window, TabFolder.class).getItem(1).getControl();
			assertEquals(1, tasks.getItemCount(), auditor);
			assertEquals("李专家", tasks.getItem(0).getText(1));
			tasks.setSelection(0);
			ui.closeDialogs(3000, () -> tasks.notifyListeners(SWT.DefaultSelection, new Event()));
			PreEvaluationComposite audit = UiDriver.find(ui.window.getParentComposite(), PreEvaluationComposite.class);
			// The consumer presses 确定 in the audit dialog instead of waiting for the dialog to
			// time out.
			Answers.run(ui, () -> Answers.press(Answers.find(audit, "审核预评审")), (Consumer<Shell>) dialog -> Answers.press(Answers.find(dialog, "确定")));
			assertEquals(0, tasks.getItemCount(), auditor);
			ui.screenshot("task-audited-" + auditor);
			ui.dispose();
		}
		// Status 02 is reached only after both audits.
		assertEquals("02", progress.getExpertEvaluationStep("T1", step.getId(), "U2").getStepStatus());
		// Two Task rows are now in state 02, matching the two audits.
		assertEquals(2, JsonStore.raw("Task").count(row -> "02".equals(JsonStore.str(row, "state"))));
		ui = new UiDriver("T1", "PM1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step, true));
		assertNotNull(UiDriver.find(ui.window.getParentComposite(), PreEvaluationResultComposite.class));
	}
}
