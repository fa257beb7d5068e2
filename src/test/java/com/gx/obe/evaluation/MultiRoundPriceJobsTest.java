package com.gx.obe.evaluation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.service.evaluation.EvaluationStepService;

class MultiRoundPriceJobsTest {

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

	private static EvaluationStep step(String type, String name, String roleType) {
		EvaluationStep step = new EvaluationStep();
		step.setTenderId("T1");
		step.setStepType(type);
		step.setStepName(name);
		step.setSortNo(7);
		step.setStepStatus("00");
		step.setRoleType(roleType);
		return new EvaluationStepService().saveEvaluationStep(step);
	}

	@Test
	void explore() {
		String[][] kinds = { { "14", "废标", "00" }, { "16", "预评审", "00" }, { "17", "价格修正", "01" } };
		ui = new UiDriver("T1", "U1");
		for (String[] k : kinds) {
			EvaluationStep step = step(k[0], k[1], k[2]);
			ui.window.reloadSteps();
			for (boolean result : new boolean[] { false, true }) {
				try {
					ui.closeDialogs(3000, () -> ui.window.runStep(step, result));
				} catch (Throwable t) {
					t.printStackTrace();
				}
				ui.pump(800);
				ui.screenshot("x-" + k[0] + "-" + result);
				System.out.println(k[0] + " " + result + " " + ui.closed);
			}
		}
	}

	@Test
	void localRound() {
		EvaluationStep step = step("13", "多轮报价", "01");
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step, false));
		ui.pump(1000);
		ui.screenshot("mr-local");
		System.out.println(ui.closed);
	}
}
