package com.gx.obe.evaluation;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;

class FactorJobsTest {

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

	static EvaluationStep step(String id) {
		for (EvaluationStep s : new EvaluationStepService().getEvaluationStepList("T1")) {
			if (s.getId().equals(id)) {
				return s;
			}
		}
		throw new IllegalArgumentException(id);
	}

	/** One expert's results as the review screens save and submit them: per supplier {accessment, F21, F22} */
	static void evaluate(String stepId, String userId, String[]... rows) {
		EvaluationStep step = step(stepId);
		Map<String, ExpertEvaluationResult> results = new LinkedHashMap<>();
		Map<String, Map<String, EvaluationFactorResult>> factors = new LinkedHashMap<>();
		for (String[] row : rows) {
			ExpertEvaluationResult r = new ExpertEvaluationResult();
			r.setTenderId("T1");
			r.setStepId(stepId);
			r.setUserId(userId);
			r.setSupplierId(row[0]);
			r.setAccessment(row[1]);
			Map<String, EvaluationFactorResult> f = new HashMap<>();
			BigDecimal total = null;
			for (int i = 2; i < row.length; i += 2) {
				EvaluationFactorResult fr = new EvaluationFactorResult();
				fr.setTenderId("T1");
				fr.setStepId(stepId);
				fr.setUserId(userId);
				fr.setSupplierId(row[0]);
				fr.setFactorId(row[i]);
				if (!"ST4".equals(stepId)) {
					BigDecimal v = new BigDecimal(row[i + 1]);
					fr.setEvaluationScore(v);
					fr.setEvaluationFinalScore(v);
					total = total == null ? v : total.add(v);
				} else {
					fr.setEvaluationResult(row[i + 1]);
				}
				f.put(row[i], fr);
			}
			r.setEvaluationScore(total);
			r.setEvaluationFinalScore(total);
			results.put(row[0], r);
			factors.put(row[0], f);
		}
		ExpertEvaluationStepService service = new ExpertEvaluationStepService();
		service.saveEvaluationResult("T1", userId, step, results, factors);
		service.submitEvaluationResult("T1", new ProjectRuleService().getProjectRule("T1"), userId, step, null);
	}

	@Test
	void explore() {
		evaluate("ST4", "U1", new String[] { "S1", "01", "F11", "01" }, new String[] { "S2", "02", "F11", "02" });
		evaluate("ST4", "U2", new String[] { "S1", "01", "F11", "01" }, new String[] { "S2", "01", "F11", "01" });
		evaluate("ST5", "U1", new String[] { "S1", "01", "F21", "25", "F22", "20" }, new String[] { "S2", "01", "F21", "20", "F22", "20" });
		evaluate("ST5", "U2", new String[] { "S1", "01", "F21", "27", "F22", "22" }, new String[] { "S2", "01", "F21", "28", "F22", "21" });
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST4"), true));
		ui.screenshot("st4-result");
		System.out.println("CLOSED " + ui.closed);
		ui.closeDialogs(3000, () -> ui.window.runStep(step("ST5"), true));
		ui.screenshot("st5-result");
		System.out.println("CLOSED " + ui.closed);
		ui.closeDialogs(4000, () -> {
			ui.window.runStep(step("ST4"), false);
			for (org.eclipse.swt.widgets.Shell s : ui.display.getShells()) {
				System.out.println("SHELL " + s + " " + UiDriver.texts(s));
				if (s instanceof com.gx.obe.evaluation.step.shell.SelectEvaluationViewShell) {
					ui.screenshot("select-view");
					((com.gx.obe.evaluation.step.shell.SelectEvaluationViewShell) s).selectEvaluationViewAction("EVALUATION_TYPE_COLLECT");
				}
			}
			ui.pump(1500);
		});
		ui.screenshot("st4-review");
		System.out.println("CLOSED " + ui.closed);
	}
}
