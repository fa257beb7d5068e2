/*
 * Stores step TY of tender T1, sets an opinion on it only afterwards, passes the step with one
 * supplier result to saveFeatureEvaluationResult, then reads the tender's steps back to check the
 * opinion stayed.
 */
package com.gx.obe.web.service.expert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.gx.obe.evaluation.TestRoot;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.evaluation.EvaluationStepService;

/** What the TianYan save of ExpertEvaluationStepService keeps for the review that reads it back (tender T1) */
class ExpertEvaluationStepServiceTest {

	private final ExpertEvaluationStepService service = new ExpertEvaluationStepService();

	@BeforeEach
	void setUp() {
		TestRoot.reset();
	}

	@Test
	void tianYanSaveKeepsTheLeadersOpinionOnTheStep() {
		EvaluationStep step = new EvaluationStep();
		step.setId("TY");
		step.setTenderId("T1");
		step.setStepType("22");
		step.setSortNo(7);
		// The step is saved before the opinion is set, so an opinion read back can only come from
		// the save under test.
		JsonStore.of(EvaluationStep.class).save(step);
		// as TianYanCheckComposite.saveResult hands it over
		step.setEvaluationOpinion("S2 与 S1 有关联关系");
		ExpertEvaluationResult result = new ExpertEvaluationResult();
		result.setSupplierId("S2");
		result.setAccessment("02");
		// An empty check-result list suffices, since only the returned flag and the step's opinion
		// are checked.
		assertTrue(service.saveFeatureEvaluationResult("T1", "U1", step, new ArrayList<CheckResult>(), List.of(result)));

		// If TY is absent, get() on the empty Optional throws and fails the test.
		EvaluationStep reopened = new EvaluationStepService().getEvaluationStepList("T1").stream().filter(s -> "TY".equals(s.getId())).findFirst().get();
		assertEquals("S2 与 S1 有关联关系", reopened.getEvaluationOpinion());
	}
}
