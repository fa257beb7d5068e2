/*
 * Tests the pre-evaluation step for expert U1 of tender T1: the expert submits his written
 * opinions for audit, the leader passes them, and the result screen lists them. setUp builds the
 * step with stepWithOpinions, which the tests then open through a UiDriver. The expert's step
 * status and the store's Task rows show what each action changed.
 */
package com.gx.obe.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import de.kupzog.ktable.KTable;
import com.gx.obe.evaluation.step.composite.CompareEvaluationTableComposite;
import com.gx.obe.evaluation.step.composite.FactorOpinionComposite;
import com.gx.obe.evaluation.step.resutl.composite.PreEvaluationResultComposite;
import com.gx.obe.evaluation.step.review.composite.PreEvaluationComposite;
import com.gx.obe.web.entity.evaluation.EvaluationGroup;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.business.entity.SupplierEvaluationFactor;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.SupplierEvaluationFactorService;
import com.gx.obe.web.service.evaluation.EvaluationGroupService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;

/** Step type 16, pre-evaluation: an expert writes opinions on the bid files of his group, submits them for audit */
class PreEvaluationJobsTest {

	/**
	 * Created by each test and disposed in tearDown only when it was set.
	 */
	private UiDriver ui;
	private EvaluationStep step;

	@BeforeEach
	void setUp() {
		TestRoot.reset();
		step = stepWithOpinions("U1");
	}

	/** A type 16 step over the technical factors (F2, F21, F22), whose group the expert is, with the suppliers' opinions written */
	static EvaluationStep stepWithOpinions(String userId) {
		// Factors whose id starts with F2 (F2, F21, F22) get evalBidType 02, the same value the
		// step and the groups receive below.
		JsonStore.raw("EvaluationFactor").modify(row -> JsonStore.str(row, "id").startsWith("F2"), row -> row.addProperty("evalBidType", "02"));
		EvaluationStep step = PriceFixture.step("16", "预评审", "00");
		step.setEvalBidType("02");
		step.setEvaluationParam("FACTOR_TYPE", 4);
		step.setEvaluationParam("USE_AUDIT_PRE_EVAL", "01");
		new EvaluationStepService().updateAssignProperty(step, new String[] { "params", "evalBidType" });
		List<EvaluationGroup> groups = new ArrayList<EvaluationGroup>();
		// One group row per supplier ties the user to both S1 and S2. Each supplier then gets an
		// opinion for F21 and F22, four in all, and each text names its supplier and factor so the
		// result test can find it.
		for (String supplierId : new String[] { "S1", "S2" }) {
			EvaluationGroup group = new EvaluationGroup();
			group.setTenderId("T1");
			group.setStepId(step.getId());
			group.setSupplierId(supplierId);
			group.setUserId(userId);
			group.setEvalBidType("02");
			groups.add(group);
			for (String factor : new String[] { "F21", "F22" }) {
				SupplierEvaluationFactor opinion = new SupplierEvaluationFactor();
				opinion.setTenderId("T1");
				opinion.setSupplierId(supplierId);
				opinion.setFactorCode(factor);
				opinion.setOpinion(supplierId + " " + factor + " 需澄清");
				new SupplierEvaluationFactorService().insert(opinion);
			}
		}
		// The groups are saved together after the loop, while the opinions were inserted one by
		// one inside it.
		new EvaluationGroupService().batchSave(groups);
		return step;
	}

	@AfterEach
	void tearDown() {
		if (ui != null) {
			ui.dispose();
		}
	}

	@Test
	void expertSubmitsOpinionsAndTheLeaderPassesTheAudit() {
		ui = new UiDriver("T1", "U1");
		ui.closeDialogs(3000, () -> ui.window.runStep(step, false));
		PreEvaluationComposite view = UiDriver.find(ui.window.getParentComposite(), PreEvaluationComposite.class);
		assertNotNull(UiDriver.find(view, FactorOpinionComposite.class));
		ui.screenshot("pre-evaluation-review");
		// Submitting asks for a confirmation; afterwards the expert's step status must read 11.
		Answers.run(ui, () -> Answers.press(Answers.find(view, "提交审核")), "确认完成");
		ExpertEvaluationStepService progress = new ExpertEvaluationStepService();
		assertEquals("11", progress.getExpertEvaluationStep("T1", step.getId(), "U1").getStepStatus());

		// the leader's audit, in the same screen
		ui.closeDialogs(3000, () -> ui.window.runStep(step, false));
		PreEvaluationComposite audit = UiDriver.find(ui.window.getParentComposite(), PreEvaluationComposite.class);
		// The audit dialog is passed by pressing its confirm button from inside the dialog.
		Consumer<Shell> pass = dialog -> Answers.press(Answers.find(dialog, "确定"));
		Answers.run(ui, () -> Answers.press(Answers.find(audit, "审核预评审")), pass);
		ui.screenshot("pre-evaluation-audited");
		assertEquals("12", progress.getExpertEvaluationStep("T1", step.getId(), "U1").getStepStatus());
		// Passing the audit leaves two Task rows in the store, and one of them mentions PM1.
		List<JsonObject> tasks = JsonStore.raw("Task").rows(null);
		assertEquals(2, tasks.size());
		assertTrue(tasks.toString().contains("PM1"), tasks.toString());
	}

	@Test
	void resultShowsTheGroupsOpinions() {
		ui = new UiDriver("T1", "U1");
		// The true argument opens the step's result screen instead of its review screen.
		ui.closeDialogs(3000, () -> ui.window.runStep(step, true));
		PreEvaluationResultComposite view = UiDriver.find(ui.window.getParentComposite(), PreEvaluationResultComposite.class);
		assertNotNull(view);
		ui.pump(500);
		ui.screenshot("pre-evaluation-result");
		CompareEvaluationTableComposite table = UiDriver.find(view, CompareEvaluationTableComposite.class);
		// FactorStepJobsTest.rows reads the table's rows; their joined text must hold each of the
		// four opinions written in setUp.
		String shown = FactorStepJobsTest.rows(UiDriver.find(table, KTable.class)).toString();
		for (String opinion : new String[] { "S1 F21 需澄清", "S1 F22 需澄清", "S2 F21 需澄清", "S2 F22 需澄清" }) {
			assertTrue(shown.contains(opinion), shown);
		}
	}
}
