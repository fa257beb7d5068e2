/*
 * Drives the price-correction step through the UI as leader U1. It opens the step for review,
 * clicks down the price table until the correction dialog appears, fills that dialog through an
 * Answers consumer and checks the redrawn cell. It then submits, answering the two confirmation
 * dialogs in order, and checks the stored step status, the supplier's evaluation price and the
 * result view. clickDownColumn is package-visible, so other tests can use it.
 */
package com.gx.obe.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.gx.obe.business.entity.EditPriceItem;
import com.gx.obe.evaluation.step.resutl.composite.EditPriceResultComposite;
import com.gx.obe.evaluation.step.review.composite.EditPriceComposite;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;

import de.kupzog.ktable.KTable;

/** Step type 17, price correction: the leader corrects a supplier's price by an item, submits, and sees the result */
class EditPriceJobsTest {

	private UiDriver ui;

	@BeforeEach
	void setUp() {
		TestRoot.reset();
		PriceFixture.openingPrices();
		EditPriceItem item = new EditPriceItem();
		item.setId("EPI1");
		item.setTenderId("T1");
		item.setItemCode("ARITH");
		item.setItemName("算术错误修正");
		item.setEditType("02");
		JsonStore.of(EditPriceItem.class).save(item);
	}

	@AfterEach
	void tearDown() {
		if (ui != null) {
			ui.dispose();
		}
	}

	@Test
	void leaderCorrectsAPriceAndSubmits() throws ReflectiveOperationException {
		EvaluationStep step = PriceFixture.step("17", "价格修正", "01");
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step, false));
		EditPriceComposite view = UiDriver.find(ui.window.getParentComposite(), EditPriceComposite.class);
		assertNotNull(view);
		ui.screenshot("edit-price-review");

		// S1's "修正" link: reduce its price by 5000 for an arithmetic error
		Consumer<Shell> correct = dialog -> {
			Combo sign = UiDriver.find(dialog, Combo.class);
			// Selecting by code sends no Selection event in SWT, so the listeners are notified by
			// hand.
			sign.select(1);
			sign.notifyListeners(SWT.Selection, new Event());
			// Editable Text fields come back in depth-first order: the first takes the amount and
			// the second the reason.
			Text[] texts = texts(dialog);
			texts[0].setText("5000");
			texts[1].setText("总价与分项合计不符");
			Answers.press(Answers.find(dialog, "确   认"));
			ui.pump(300);
			dialog.close();
		};
		KTable table = UiDriver.find(view, KTable.class);
		// what S1's evaluation price cell (column 3, row 2) showed when it was last drawn
		String[] shown = new String[1];
		Rectangle cell = PriceRecommendJobsTest.cellRect(table, 3, 2);
		// The cell is read at paint time, so the assertion sees what was actually drawn after the
		// correction, not only the model.
		table.addListener(SWT.Paint, e -> {
			if (cell.intersects(e.x, e.y, e.width, e.height)) {
				shown[0] = PriceRecommendJobsTest.cell(table, 3, 2);
			}
		});
		// The search stops once Answers has handled one more dialog than now, that is, once a
		// click has opened the correction dialog.
		int before = ui.closed.size();
		Answers.run(ui, () -> clickDownColumn(table, table.getClientArea().width - 40, () -> ui.closed.size() > before), correct);
		ui.screenshot("edit-price-corrected");
		assertEquals("90000.00", shown[0]);

		// Answers are used in order: the first dialog gets 取消 pressed and the next gets 确认完成.
		Answers.run(ui, () -> Answers.press(Answers.find(view, "提交评审结果")), "取消", "确认完成");
		ui.pump(1000);
		ui.screenshot("edit-price-result");
		assertEquals("02", new ExpertEvaluationStepService().getExpertEvaluationStep("T1", step.getId(), "U1").getStepStatus());
		// compareTo ignores scale, so 90000 equals a stored 90000.00.
		assertEquals(0, new BigDecimal("90000").compareTo(new SupplierOpeningResultService().getSupplierOpeningResult("T1", "S1").getEvaluationPrice()));
		assertNotNull(UiDriver.find(ui.window.getParentComposite(), EditPriceResultComposite.class));
	}

	/** Clicks down a column of the table, 10 pixels at a time, until a click has done what it should */
	static void clickDownColumn(KTable table, int x, BooleanSupplier done) {
		// Scans from y = 5 in 10-pixel steps while y stays below both 400 and the client height.
		// It stops early if a click has disposed the table.
		for (int y = 5; y < Math.min(table.getClientArea().height, 400) && !table.isDisposed(); y += 10) {
			for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
				Event e = new Event();
				e.button = 1;
				e.x = x;
				e.y = y;
				table.notifyListeners(type, e);
			}
			// The check runs after each full click, so no more clicks are sent once the dialog has
			// opened.
			if (done.getAsBoolean()) {
				return;
			}
		}
	}

	private static Text[] texts(Shell dialog) {
		java.util.List<Text> found = new java.util.ArrayList<Text>();
		collect(dialog, found);
		return found.toArray(new Text[0]);
	}

	private static void collect(org.eclipse.swt.widgets.Composite parent, java.util.List<Text> found) {
		for (org.eclipse.swt.widgets.Control c : parent.getChildren()) {
			// Read-only Text fields are skipped. A Text is never a Composite, so the search
			// descends only into containers.
			if (c instanceof Text && (c.getStyle() & SWT.READ_ONLY) == 0) {
				found.add((Text) c);
			} else if (c instanceof org.eclipse.swt.widgets.Composite) {
				collect((org.eclipse.swt.widgets.Composite) c, found);
			}
		}
	}
}
