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
}
