package com.gx.obe.web.service.expert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.evaluation.TestRoot;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.SupplierEvaluationStepService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;

/** What the saves and submits of ExpertEvaluationStepService keep for the screens that read them back (tender T1, experts U1 and U2) */
class ExpertEvaluationStepServiceTest {

	private final ExpertEvaluationStepService service = new ExpertEvaluationStepService();

	@BeforeEach
	void setUp() {
		TestRoot.reset();
	}

	@Test
	void tianYanSaveKeepsTheLeadersOpinionOnTheStep() {
		EvaluationStep step = step("TY", "22", 7, null, null);
		// as TianYanCheckComposite.saveResult hands it over
		step.setEvaluationOpinion("S2 与 S1 有关联关系");
		ExpertEvaluationResult result = new ExpertEvaluationResult();
		result.setSupplierId("S2");
		result.setAccessment("02");
		assertTrue(service.saveFeatureEvaluationResult("T1", "U1", step, new ArrayList<CheckResult>(), List.of(result)));

		EvaluationStep reopened = new EvaluationStepService().getEvaluationStepList("T1").stream().filter(s -> "TY".equals(s.getId())).findFirst().get();
		assertEquals("S2 与 S1 有关联关系", reopened.getEvaluationOpinion());
	}

	@Test
	void stepSummaryHoldsOnlyTheStepsOwnSuppliers() {
		EvaluationStep eliminating = step("E1", "04", 2, "01", "01");
		EvaluationStep veto = step("C1", "04", 3, "00", "01");
		// U1 saves the one-vote-veto step for both suppliers while the eliminating step is still open
		save(veto, "U1", "S1=01", "S2=01");
		save(eliminating, "U1", "S1=01", "S2=02");
		submit(eliminating, "U1");
		save(eliminating, "U2", "S1=01", "S2=02");
		submit(eliminating, "U2");

		// S2 is out: the veto step evaluates S1 alone
		save(veto, "U2", "S1=01");
		submit(veto, "U1");
		submit(veto, "U2");
		List<String> summarised = new ArrayList<String>();
		for (SupplierEvaluationStep row : new SupplierEvaluationStepService().getSupplierEvaluationStepByTenderIdAndStepId("T1", "C1")) {
			summarised.add(row.getSupplierId());
		}
		assertEquals(List.of("S1"), summarised);
	}

	/** A step of the type for all experts (filterType 01 eliminates), stored */
	private static EvaluationStep step(String id, String type, int sortNo, String passType, String filterType) {
		EvaluationStep step = new EvaluationStep();
		step.setId(id);
		step.setTenderId("T1");
		step.setStepType(type);
		step.setStepName(id);
		step.setSortNo(sortNo);
		step.setStepStatus("00");
		step.setRoleType("00");
		step.setPassType(passType);
		step.setFilterType(filterType);
		return JsonStore.of(EvaluationStep.class).save(step);
	}

	/** Saves an expert's verdicts, given as "S1=01" */
	private void save(EvaluationStep step, String userId, String... verdicts) {
		service.updateExpertEvaluationStatus("01", "T1", step, userId);
		Map<String, ExpertEvaluationResult> results = new LinkedHashMap<>();
		for (String verdict : verdicts) {
			ExpertEvaluationResult result = new ExpertEvaluationResult();
			result.setAccessment(verdict.substring(3));
			results.put(verdict.substring(0, 2), result);
		}
		assertTrue(service.saveEvaluationResult("T1", userId, step, results, null));
	}

	/** Submits an expert's results with the step's suppliers, as the compliance screen does */
	private void submit(EvaluationStep step, String userId) {
		EvaluationStep stored = JsonStore.of(EvaluationStep.class).get(step.getId());
		assertTrue(service.submitEvaluationResult("T1", new ProjectRuleService().getProjectRule("T1"), userId, stored,
				new SupplierService().getEvaluationStepSupplierList("T1", stored)));
	}
}
