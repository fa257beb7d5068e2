package com.gx.obe.evaluation;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.gx.obe.formula.CalculationParam;
import com.gx.obe.formula.PriceParam;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.evaluation.EvaluationStepService;

class PriceRecommendJobsTest {

	private UiDriver ui;

	@BeforeEach
	void setUp() throws Exception {
		TestRoot.reset();
		PriceParam param = new PriceParam();
		CalculationParam calc = new CalculationParam();
		calc.setMinuend("01");
		calc.setSubtrahend("02");
		calc.setDivisor("02");
		param.setCalculationParam(calc);
		param.setPriceScorePoint(2);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(param);
		}
		EvaluationFactor factor = new EvaluationFactor();
		factor.setId("FP");
		factor.setTenderId("T1");
		factor.setFactorCode("FP");
		factor.setFactorName("价格分");
		factor.setFactorType("02");
		factor.setBidPriceCode("BID_PRICE_TOTAL_CODE");
		factor.setFactorScore(new BigDecimal(30));
		factor.setFactorMaxScore(new BigDecimal(30));
		factor.setComputerParams(bytes.toByteArray());
		JsonStore.of(EvaluationFactor.class).insert(factor);
		EvaluationStep price = step("ST6");
		new EvaluationStepService().saveEvaluationStepAndFactors(price, List.of(factor), null, null);
	}

	static EvaluationStep step(String id) {
		for (EvaluationStep s : new EvaluationStepService().getEvaluationStepList("T1")) {
			if (s.getId().equals(id)) return s;
		}
		return null;
	}

	@AfterEach
	void tearDown() {
		if (ui != null) ui.dispose();
	}

	/** Runs work; every dialog that opens meanwhile is answered with the button labelled answer (closed if none) */
	void answer(String answer, Runnable work) {
		final boolean[] done = { false };
		Runnable presser = new Runnable() {
			public void run() {
				if (done[0]) return;
				for (Shell other : ui.display.getShells()) {
					if (other != ui.shell && !other.isDisposed() && other.isVisible()) {
						ui.closed.add(other.getText() + " " + UiDriver.texts(other));
						ui.screenshot("g3-dialog-" + ui.closed.size());
						Button button = find(other, answer);
						if (button != null) {
							button.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
						}
						if (!other.isDisposed()) other.close();
						if (!other.isDisposed()) other.dispose();
					}
				}
				ui.display.timerExec(200, this);
			}
		};
		ui.display.timerExec(500, presser);
		try {
			work.run();
			ui.pump(500);
		} finally {
			done[0] = true;
		}
	}

	static Button find(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText())) return (Button) control;
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				Button b = find(child, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	static void click(Control control) {
		control.notifyListeners(org.eclipse.swt.SWT.MouseDown, new org.eclipse.swt.widgets.Event());
		control.notifyListeners(org.eclipse.swt.SWT.MouseUp, new org.eclipse.swt.widgets.Event());
	}

	static <T extends Control> T withText(Control parent, Class<T> type, String text) {
		if (type.isInstance(parent)) {
			try {
				if (text.equals(parent.getClass().getMethod("getText").invoke(parent))) return type.cast(parent);
			} catch (Exception e) { }
		}
		if (parent instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) parent).getChildren()) {
				T t = withText(child, type, text);
				if (t != null) return t;
			}
		}
		return null;
	}

	@Test
	void submitPrice() {
		EvaluationStep compliance = step("ST4");
		compliance.setStepStatus("02");
		new EvaluationStepService().updateAssignProperty(compliance, new String[] { "stepStatus" });
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST6"), false));
		Control submit = withText(ui.content(), com.gx.obe.common.widget.button.EvaluationButton.class, "提交评审结果");
		answer("确认完成", () -> click(submit));
		ui.pump(1000);
		ui.screenshot("g3-price-submitted");
		System.out.println("CLOSED " + ui.closed);
		System.out.println("CONTENT " + UiDriver.texts(ui.content()));
		System.out.println("SES " + JsonStore.raw("SupplierEvaluationStep").rows(r -> true));
		System.out.println("EER " + JsonStore.raw("ExpertEvaluationResult").rows(r -> true));
	}

	@Test
	void explorePrice() {
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST6"), false));
		ui.pump(500);
		ui.screenshot("g3-price-review");
		System.out.println("CLOSED " + ui.closed);
		System.out.println("CONTENT " + UiDriver.texts(ui.content()));
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST6"), true));
		ui.pump(500);
		ui.screenshot("g3-price-result");
		System.out.println("CLOSED " + ui.closed);
		System.out.println("CONTENT " + UiDriver.texts(ui.content()));
	}
}
