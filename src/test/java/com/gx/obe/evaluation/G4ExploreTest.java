package com.gx.obe.evaluation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.core.widgets.EButton;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.service.evaluation.EvaluationStepService;

class G4ExploreTest {
	UiDriver ui;

	@BeforeEach
	void setUp() { TestRoot.reset(); }

	@AfterEach
	void tearDown() { if (ui != null) ui.dispose(); }

	EvaluationStep step(String id) {
		for (EvaluationStep s : new EvaluationStepService().getEvaluationStepList("T1")) if (s.getId().equals(id)) return s;
		return null;
	}

	static void dump(Control c, String indent) {
		String t = UiDriver.texts(c);
		System.out.println(indent + c.getClass().getSimpleName());
		if (c instanceof Composite) for (Control k : ((Composite) c).getChildren()) dump(k, indent + "  ");
	}

	EvaluationStep newStep(String id, String type, String name, int sort) {
		EvaluationStep s = new EvaluationStep();
		s.setId(id); s.setTenderId("T1"); s.setStepType(type); s.setStepName(name); s.setSortNo(sort);
		s.setStepStatus("00"); s.setRoleType("00");
		new EvaluationStepService().insert(s);
		return step(id);
	}

	void run(EvaluationStep st, boolean result, String shot) {
		try {
			ui.closeDialogs(3000, () -> ui.window.runStep(st, result));
		} catch (Throwable t) { t.printStackTrace(System.out); }
		ui.pump(500);
		ui.screenshot(shot);
		System.out.println(shot + " CLOSED " + ui.closed);
		ui.closed.clear();
		System.out.println(shot + " TEXTS " + (ui.content() == null ? null : UiDriver.texts(ui.content())));
	}

	@Test
	void others() {
		newStep("ST11", "11", "商务评审", 7);
		newStep("ST12", "12", "信用评审", 8);
		newStep("ST15", "15", "总价评审", 9);
		newStep("ST18", "18", "商务否决", 10);
		ui = new UiDriver("T1", "U1");
		for (String id : new String[] {"ST11", "ST12", "ST15", "ST18"}) {
			run(step(id), false, "g4-" + id + "-review");
			run(step(id), true, "g4-" + id + "-result");
		}
	}

	@Test
	void veto() {
		ui = new UiDriver("T1", "U1");
		EvaluationStep st = step("ST10");
		ui.closeDialogs(3000, () -> ui.window.runStep(st, false));
		ui.pump(500);
		ui.screenshot("g4-veto-review");
		System.out.println("CLOSED " + ui.closed);
		System.out.println("TEXTS " + UiDriver.texts(ui.content()));
		ui.closeDialogs(3000, () -> ui.window.runStep(st, true));
		ui.pump(500);
		ui.screenshot("g4-veto-result");
		System.out.println("CLOSED " + ui.closed);
		System.out.println("TEXTS " + UiDriver.texts(ui.content()));
	}
}
