package com.gx.obe.evaluation;

import org.junit.jupiter.api.Test;

import com.gx.obe.evaluation.step.checker.BoqFixture;
import com.gx.obe.web.entity.evaluation.EvaluationStep;

class G1ScratchTest {
	@Test
	void cleanTender() {
		TestRoot.reset();
		EvaluationStep step = BoqFixture.cleanTenderStep("00", "01");
		UiDriver ui = new UiDriver("T1", "U1");
		try {
			ui.closeDialogs(4000, () -> ui.window.runStep(step, false));
			ui.pump(3000);
			ui.screenshot("clean-review");
			System.out.println("CLOSED " + ui.closed);
		} finally {
			ui.dispose();
		}
	}
}
