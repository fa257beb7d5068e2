/*
 * Drives step configuration dialogs through the real main window. Each test builds a UiDriver over
 * the freshly reset fixture store and opens a dialog by calling the window's private
 * openStepDialog by reflection. It answers the dialog with Consumers that fill it in, then reads
 * the stored step back through EvaluationStepService and asserts what was saved. newest() takes
 * the last step in tender T1's list, so the assertions rely on the new or edited step being listed
 * last. The ui field is shared between a test and tearDown, which disposes its shells before the
 * next test runs.
 */
package com.gx.obe.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.web.entity.evaluation.EvaluationGroup;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.evaluation.EvaluationStepService;

/**
 * The configuration dialogs of the multi-round price (13), pre-evaluation (16) and edit price (17) steps, opened as
 * the window's 新增环节 / 配置环节 menu items open them: a new step is created, then edited, and shows in the list.
 */
class StepDialogJobsTest {

	/**
	 * Used only to read steps back and, in the edit price test, to write a step's status straight
	 * to the store without a dialog.
	 */
	private final EvaluationStepService stepService = new EvaluationStepService();
	/**
	 * Created inside each test because the user differs (PM1 or U1); it stays null until then,
	 * which tearDown checks.
	 */
	private UiDriver ui;

	@BeforeEach
	void setUp() {
		// Deletes and re-copies the fixture data and drops the saved config.properties, so neither
		// steps added nor properties saved by an earlier test reach this one.
		TestRoot.reset();
	}

	@AfterEach
	void tearDown() {
		// A test that fails before creating the driver leaves ui null.
		if (ui != null) {
			ui.dispose();
		}
	}

	@Test
	void multiRoundsDialogKeepsTheMaxRoundTheSourceAndTheMembers() {
		// both sources offered: local entry and remote bids
		PropertiesUtils.saveProperty("multiRoundPriceType", "00,01");
		// Opened inside the try, so the finally below clears multiRoundPriceType even when the
		// dialog steps fail.
		ui = new UiDriver("T1", "PM1");
		try {
			// The cast gives the lambda its functional interface type, and the Consumer receives
			// the opened dialog's shell.
			Answers.run(ui, () -> openStepDialog("MultiRoundsPriceEvaluationStepDialog", null), (Consumer<Shell>) dialog -> {
				pick(dialog, "项目经理");
				pick(dialog, "远程报价");
				// The max-round field is found by its default content "3"; if that default
				// changes, text() fails its assertNotNull with "3" as the message.
				text(dialog, "3").setText("5");
				// Lets the dialog handle the selection events before the screenshot and the save.
				ui.pump(200);
				ui.screenshot("multi-rounds-new");
				Answers.press(Answers.find(dialog, "保存"));
			});
		} finally {
			// Clears the two-source setting whatever the outcome, so it cannot reach later tests
			// in the same JVM.
			PropertiesUtils.saveProperty("multiRoundPriceType", null);
		}
		// Read back from the store after the dialog has closed; the new step is expected last in
		// T1's list.
		EvaluationStep step = newest();
		assertEquals("13", step.getStepType());
		// Picking 项目经理 is expected to store role type "02", and picking 远程报价 is expected to store
		// BidPriceSource "01".
		assertEquals("02", step.getRoleType());
		assertEquals("01", step.getEvaluationParamByKey("BidPriceSource"));
		assertEquals(Integer.valueOf(5), step.getEvaluationParamByKey("maxRound", Integer.class));

		// edited: the form shows the stored values, the new name is kept
		Answers.run(ui, () -> openStepDialog("MultiRoundsPriceEvaluationStepDialog", step), (Consumer<Shell>) dialog -> {
			assertNotNull(text(dialog, "5"));
			// The name field is found by its stored name, so 多轮报价 must be the name the new step
			// was given by default.
			text(dialog, "多轮报价").setText("二次报价");
			Answers.press(Answers.find(dialog, "保存"));
		});
		EvaluationStep edited = newest();
		// The same id proves that the save updated the step rather than adding a second one.
		assertEquals(step.getId(), edited.getId());
		assertEquals("二次报价", edited.getStepName());
		// Role and source must survive an edit that changed only the name.
		assertEquals("02", edited.getRoleType());
		assertEquals("01", edited.getEvaluationParamByKey("BidPriceSource"));
		assertTrue(listed("二次报价"));
	}

	@Test
	void preEvaluationDialogSavesTheGroupsOfExpertsAndWorkers() {
		// A worker row for PM1 on T1, so that the worker grid (grids.get(2)) below has an entry to
		// select.
		JsonObject worker = new JsonObject();
		worker.addProperty("id", "W1");
		worker.addProperty("tenderId", "T1");
		worker.addProperty("userId", "PM1");
		worker.addProperty("workerType", "01");
		JsonStore.raw("Worker").replace(row -> false, List.of(worker));
		// U1 is the tender's leader in the fixture, and the step is created as that user.
		ui = new UiDriver("T1", "U1");
		// The answers go in the order the dialogs appear: first the step dialog, then the group
		// assignment dialog opened by 分配工作人员.
		Answers.run(ui, () -> openStepDialog("PreEvaluationStepDialog", null), (Consumer<Shell>) dialog -> {
			// Selecting 技术 leads to the step name 技术评议 and the evalBidType "02" asserted below.
			Answers.press(Answers.find(dialog, "技术"));
			pick(dialog, "需要专家组长和项目经理审核");
			Answers.press(Answers.find(dialog, "分配工作人员"));
			ui.pump(200);
			ui.screenshot("pre-evaluation-new");
			Answers.press(Answers.find(dialog, "保存"));
		}, (Consumer<Shell>) groups -> {
			// S1 and S2 to the expert U1, then S2 to the worker PM1
			Answers.press(Answers.find(groups, "全选"));
			// UiDriver.find returns the first Grid depth-first, which is the supplier grid.
			// grids() lists every Grid in the same order, and the test relies on index 1 being the
			// experts and index 2 the workers.
			Grid suppliers = UiDriver.find(groups, Grid.class);
			List<Grid> grids = grids(groups);
			// With every supplier checked by 全选, assigning to the first expert gives S1 and S2 to
			// U1.
			grids.get(1).setSelection(0);
			Answers.press(Answers.find(groups, "确认分配"));
			// Unchecks column 1 of row 0 (S1), so the next assignment moves only S2.
			suppliers.getItem(0).setChecked(1, false);
			// Switches the lower grid to the workers, whose first row is the PM1 row inserted
			// above.
			Answers.press(Answers.find(groups, "工作人员"));
			grids.get(2).setSelection(0);
			Answers.press(Answers.find(groups, "确认分配"));
			ui.pump(200);
			ui.screenshot("pre-evaluation-groups");
			Answers.press(Answers.find(groups, "关闭"));
		});
		EvaluationStep step = newest();
		assertEquals("16", step.getStepType());
		assertEquals("技术评议", step.getStepName());
		assertEquals("02", step.getEvalBidType());
		assertEquals("01", step.getEvaluationParamByKey("USE_AUDIT_PRE_EVAL"));
		assertEquals(Integer.valueOf(6), step.getEvaluationParamByKey("FACTOR_TYPE", Integer.class));
		// The TreeMap sorts by supplier id, so the string is stable. S2's later assignment to PM1
		// replaced its first one to U1.
		assertEquals("{S1=U1, S2=PM1}", groups(step).toString());

		// edited: the grid shows the groups, which are kept with the step
		Answers.run(ui, () -> openStepDialog("PreEvaluationStepDialog", step), (Consumer<Shell>) dialog -> {
			ui.pump(200);
			ui.screenshot("pre-evaluation-edit");
			Grid grid = UiDriver.find(dialog, Grid.class);
			assertEquals("张专家", grid.getItem(0).getText(3));
			assertEquals("王经理", grid.getItem(1).getText(3));
			Answers.press(Answers.find(dialog, "保存"));
		});
		// Saving without changes must leave the group rows as they were.
		assertEquals("{S1=U1, S2=PM1}", groups(step).toString());
		assertTrue(listed("技术评议"));
	}

	@Test
	void preEvaluationPriceGroupKeepsEverySupplierWhenARowIsClicked() {
		ui = new UiDriver("T1", "U1");
		Answers.run(ui, () -> openStepDialog("PreEvaluationStepDialog", null), (Consumer<Shell>) dialog -> {
			// Selecting 经济 makes the groups cover every supplier, so 全选 is not pressed in this
			// test.
			Answers.press(Answers.find(dialog, "经济"));
			Answers.press(Answers.find(dialog, "分配工作人员"));
			Answers.press(Answers.find(dialog, "保存"));
		}, (Consumer<Shell>) groups -> {
			// price covers every supplier: a click on S1's number, beside its locked box, leaves it checked
			Grid suppliers = UiDriver.find(groups, Grid.class);
			// Sends left MouseDown events down the first column at x=10, every 4 pixels from y=2
			// up to 200, until one lands on a row and selects it. This keeps the test independent
			// of header and row heights.
			for (int y = 2; y < 200 && suppliers.getSelectionCount() == 0; y += 4) {
				Event down = new Event();
				down.button = 1;
				down.x = 10;
				down.y = y;
				suppliers.notifyListeners(SWT.MouseDown, down);
			}
			// Assigns the checked suppliers to the first expert row, U1.
			grids(groups).get(1).setSelection(0);
			Answers.press(Answers.find(groups, "确认分配"));
			Answers.press(Answers.find(groups, "关闭"));
		});
		// Both suppliers went to U1, which shows that the row click did not uncheck S1.
		assertEquals("{S1=U1, S2=U1}", groups(newest()).toString());
	}

	@Test
	void editPriceDialogAddsAStepAndLocksItInEvaluation() {
		ui = new UiDriver("T1", "PM1");
		Answers.run(ui, () -> openStepDialog("EditPriceStepDialog", null), (Consumer<Shell>) dialog -> {
			// Picking 项目经理 is expected to store role type "02", as in the multi-round test.
			pick(dialog, "项目经理");
			ui.pump(200);
			ui.screenshot("edit-price-new");
			Answers.press(Answers.find(dialog, "保存"));
		});
		EvaluationStep step = newest();
		assertEquals("17", step.getStepType());
		assertEquals("修正报价", step.getStepName());
		assertEquals("02", step.getRoleType());
		// The fixture already has six steps for T1, so the new step is the seventh.
		assertEquals(7, step.getSortNo());
		assertTrue(listed("修正报价"));

		// edited: the leader takes it over
		Answers.run(ui, () -> openStepDialog("EditPriceStepDialog", step), (Consumer<Shell>) dialog -> {
			pick(dialog, "专家组长");
			// The memo field is the first Text found depth-first whose content is empty, so no
			// other empty Text may come before it.
			text(dialog, "").setText("按算术修正");
			Answers.press(Answers.find(dialog, "保存"));
		});
		assertEquals("01", newest().getRoleType());
		assertEquals("按算术修正", newest().getStepMemo());

		// in evaluation: the form is locked, 保存 changes nothing
		step.setStepStatus("01");
		// Sets status "01" directly and writes only that property, so the next dialog opens on a
		// step in evaluation.
		stepService.updateAssignProperty(step, new String[] { "stepStatus" });
		// newest() reloads the step, so the dialog sees the stored status.
		Answers.run(ui, () -> openStepDialog("EditPriceStepDialog", newest()), (Consumer<Shell>) dialog -> {
			text(dialog, "修正报价").setText("改价");
			Answers.press(Answers.find(dialog, "保存"));
			ui.pump(200);
			ui.screenshot("edit-price-locked");
			dialog.close();
		});
		// The unchanged name proves that 保存 on the locked form wrote nothing.
		assertEquals("修正报价", newest().getStepName());
	}

	// ---------------------------------------------------------------- helpers

	/** Opens a step's configuration dialog as the window's menu items do */
	private void openStepDialog(String dialog, EvaluationStep step) {
		try {
			// openStepDialog is private on the window, so it is reached by reflection; the
			// dialog's full class name is built from the package prefix.
			Method open = EvaluationStepWindow.class.getDeclaredMethod("openStepDialog", String.class, EvaluationStep.class);
			open.setAccessible(true);
			open.invoke(ui.window, "com.gx.obe.evaluation.step.form." + dialog, step);
		} catch (InvocationTargetException e) {
			// InvocationTargetException wraps what openStepDialog threw; its cause is passed on so
			// the test report shows the dialog's own failure.
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The step added last */
	private EvaluationStep newest() {
		List<EvaluationStep> steps = stepService.getEvaluationStepList("T1");
		// Assumes the service lists the newest step last; an empty list would throw
		// IndexOutOfBoundsException here.
		return steps.get(steps.size() - 1);
	}

	/** Whether the window's list shows a step of this name */
	private boolean listed(String name) {
		// Runs the event loop first so the window's table has been refreshed before it is read.
		ui.pump(300);
		for (TableItem item : UiDriver.find(ui.window, Table.class).getItems()) {
			// Column 1 holds the step name.
			if (name.equals(item.getText(1))) {
				return true;
			}
		}
		return false;
	}

	/** The stored groups of a step: supplier → user */
	private static TreeMap<String, String> groups(EvaluationStep step) {
		// Keyed by supplier id and sorted, so toString() is deterministic; if a supplier had two
		// group rows, the one listed last would win.
		TreeMap<String, String> map = new TreeMap<String, String>();
		for (EvaluationGroup group : JsonStore.of(EvaluationGroup.class).list(JsonStore.eq("stepId", step.getId()))) {
			map.put(group.getSupplierId(), group.getUserId());
		}
		return map;
	}

	/** Chooses a radio button (its siblings lose the selection) or ticks a check box, as a click does */
	private static void pick(Composite parent, String label) {
		Button button = (Button) Answers.find(parent, label);
		assertNotNull(button, label);
		// Setting a radio's selection in code does not deselect the others in SWT, so the siblings
		// are cleared first, as a real click would.
		if ((button.getStyle() & SWT.RADIO) != 0) {
			for (Control sibling : button.getParent().getChildren()) {
				if (sibling instanceof Button) {
					((Button) sibling).setSelection(false);
				}
			}
		}
		button.setSelection(true);
		// setSelection fires no event, so the Selection listeners are notified by hand.
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The Text that shows this content */
	private static Text text(Composite parent, String content) {
		Text found = find(parent, content);
		// Fails with the searched content as the message when no Text shows it.
		assertNotNull(found, content);
		return found;
	}

	/**
	 * Depth-first search that returns the first Text whose content equals the given string
	 * exactly, or null.
	 */
	private static Text find(Composite parent, String content) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Text && content.equals(((Text) child).getText())) {
				return (Text) child;
			}
			Text found = child instanceof Composite ? find((Composite) child, content) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Collects Grids depth-first in child order, without searching inside a Grid itself; the
	 * test's indexes 1 and 2 depend on this order.
	 */
	private static List<Grid> grids(Composite parent) {
		List<Grid> grids = new ArrayList<Grid>();
		for (Control child : parent.getChildren()) {
			if (child instanceof Grid) {
				grids.add((Grid) child);
			} else if (child instanceof Composite) {
				grids.addAll(grids((Composite) child));
			}
		}
		return grids;
	}
}
