package com.gx.obe.web.service.expert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.evaluation.TestRoot;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierEvaluationResult;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.SupplierEvaluationResultService;
import com.gx.obe.web.service.SupplierEvaluationStepService;
import com.gx.obe.web.service.SupplierService;

/**
 * How the submits of compliance (04) and scoring (05) steps are aggregated for the result views: the step's
 * verdict per supplier by passType, elimination by filterType, scores by summaryType.
 * Three experts (U1, U2, U3) evaluate; results are saved and submitted as the review screens do.
 */
class FactorStepAggregationTest {

	private final ExpertEvaluationStepService service = new ExpertEvaluationStepService();

	@BeforeEach
	void setUp() {
		TestRoot.reset();
		AuthUser user = new AuthUser();
		user.setId("U3");
		user.setUserName("赵专家");
		JsonStore.of(AuthUser.class).save(user);
		Expert expert = new Expert();
		expert.setId("E3");
		expert.setTenderId("T1");
		expert.setUserId("U3");
		expert.setIsLeader("0");
		expert.setSignType("01");
		JsonStore.of(Expert.class).save(expert);
	}

	@Test
	void complianceVerdictFollowsThePassType() {
		// a tie (the third expert gave no verdict) is not a majority against
		EvaluationStep tie = step("C3", "04", 2, "01", "01", null);
		submit(tie, "U1", "S1=02");
		submit(tie, "U2", "S1=01");
		submit(tie, "U3", "S1=");
		assertEquals("{S1=01, S2=01}", verdicts("C3").toString());

		EvaluationStep majority = step("C1", "04", 3, "01", "01", null);
		EvaluationStep veto = step("C2", "04", 3, "00", "01", null);
		for (EvaluationStep step : new EvaluationStep[] { majority, veto }) {
			submit(step, "U1", "S1=02", "S2=02");
			submit(step, "U2", "S1=02", "S2=01");
			submit(step, "U3", "S1=01", "S2=01");
		}
		// majority: fails only when unqualified votes outnumber qualified ones; one veto: any unqualified vote fails
		assertEquals("{S1=02, S2=01}", verdicts("C1").toString());
		assertEquals("{S1=02, S2=02}", verdicts("C2").toString());
	}

	@Test
	void stepIsAggregatedOnceEveryExpertHasSubmitted() {
		EvaluationStep step = step("C1", "04", 2, "00", "01", null);
		submit(step, "U1", "S1=01", "S2=02");
		submit(step, "U2", "S1=01", "S2=01");
		assertEquals("{}", verdicts("C1").toString());
		assertEquals("01", stored("C1").getStepStatus());
		submit(step, "U3", "S1=01", "S2=01");
		assertEquals("{S1=01, S2=02}", verdicts("C1").toString());
		assertEquals("02", stored("C1").getStepStatus());
	}

	@Test
	void onlyAnEliminatingStepKeepsItsFailedSuppliersOutOfLaterSteps() {
		EvaluationStep eliminating = step("C1", "04", 2, "00", "01", null);
		EvaluationStep recording = step("C2", "04", 3, "00", "00", null);
		EvaluationStep later = step("L1", "05", 4, null, "00", "00");
		for (String user : new String[] { "U1", "U2", "U3" }) {
			submit(recording, user, "S1=02", "S2=01");
		}
		assertEquals("[S1, S2]", supplierIds(later));
		for (String user : new String[] { "U1", "U2", "U3" }) {
			submit(eliminating, user, "S1=01", "S2=02");
		}
		assertEquals("[S1]", supplierIds(later));
		SupplierEvaluationResult s2 = new SupplierEvaluationResultService().getSupplierEvaluationResultByTenderIdAndSupplierId("T1", "S2");
		assertEquals("02", s2.getAccessment());
	}

	@Test
	void stepSummaryHoldsOnlyTheStepsOwnSuppliers() {
		EvaluationStep eliminating = step("E1", "04", 2, "01", "01", null);
		EvaluationStep veto = step("C1", "04", 3, "00", "01", null);
		// U1 submits the veto step for both suppliers while the eliminating step is still open
		submit(veto, "U1", "S1=01", "S2=01");
		for (String user : new String[] { "U1", "U2", "U3" }) {
			submit(eliminating, user, "S1=01", "S2=02");
		}
		// S2 is out: the others evaluate S1 alone, and so does the summary
		submit(veto, "U2", "S1=01");
		submit(veto, "U3", "S1=01");
		assertEquals("{S1=01}", verdicts("C1").toString());
	}

	@Test
	void scoresLeaveOutTheExtremesOrTheOutliersBySummaryType() {
		// S1 40, 50, 90 and S2 50, 60, 70 from the three experts
		EvaluationStep dropExtremes = step("A1", "05", 4, null, "00", "01");
		EvaluationStep warning = step("A2", "05", 5, null, "00", "02");
		warning.setEvaluationParam("PARAM_WARNING_RANGE", new BigDecimal("30"));
		JsonStore.of(EvaluationStep.class).update(warning, "params");
		for (EvaluationStep step : new EvaluationStep[] { dropExtremes, warning }) {
			submit(step, "U1", "S1=40", "S2=50");
			submit(step, "U2", "S1=50", "S2=60");
			submit(step, "U3", "S1=90", "S2=70");
		}
		// without the highest and lowest: 50 and 60
		assertEquals("{S1=50.00#2, S2=60.00#1}", scores("A1"));
		// scores 30% or more off the average (60) are left out: S1 keeps 50, S2 keeps all three
		assertEquals("{S1=50.00#2, S2=60.00#1}", scores("A2"));
	}

	@Test
	void factorSummariesAverageEachFactorAmongItsExperts() {
		// per factor: F21 10, 20, 60 and F22 30, 30, 30 for S1
		EvaluationStep byFactor = step("F3", "05", 3, null, "00", "03");
		EvaluationStep byFactorAll = step("F5", "05", 4, null, "00", "05");
		for (EvaluationStep step : new EvaluationStep[] { byFactor, byFactorAll }) {
			submitFactors(step, "U1", "10", "30");
			submitFactors(step, "U2", "20", "30");
			submitFactors(step, "U3", "60", "30");
		}
		// 03 drops each factor's highest and lowest (20 + 30); 05 averages them all (30 + 30)
		assertEquals("{S1=50.00#1}", scores("F3"));
		assertEquals("{S1=60.00#1}", scores("F5"));
	}

	@Test
	void finalistNumberAndFilterScoreFailTheRest() {
		EvaluationStep finalists = step("N1", "05", 3, null, "00", "00");
		finalists.setFinalistNumber(1);
		JsonStore.of(EvaluationStep.class).update(finalists, "finalistNumber");
		EvaluationStep minimum = step("N2", "05", 4, null, "00", "00");
		minimum.setEvaluationParam("PARAM_FILTER_SCORE", 55.0);
		JsonStore.of(EvaluationStep.class).update(minimum, "params");
		for (EvaluationStep step : new EvaluationStep[] { minimum, finalists }) {
			submit(step, "U1", "S1=40", "S2=70");
			submit(step, "U2", "S1=50", "S2=60");
			submit(step, "U3", "S1=60", "S2=50");
		}
		assertEquals("{S1=02, S2=01}", verdicts("N1").toString());
		assertEquals("{S1=02, S2=01}", verdicts("N2").toString());
	}

	// ------------------------------------------------------------------ helpers

	/** A step of the tender over factors F21/F22, with all experts, stored */
	private static EvaluationStep step(String id, String type, int sortNo, String passType, String filterType, String summaryType) {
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
		step.setSummaryType(summaryType);
		return JsonStore.of(EvaluationStep.class).save(step);
	}

	private static EvaluationStep stored(String id) {
		return JsonStore.of(EvaluationStep.class).get(id);
	}

	/** Saves and submits one expert's results: "S1=02" (a verdict) or "S1=40" (a score); "S1=" saves nothing for S1 */
	private void submit(EvaluationStep step, String userId, String... values) {
		// the review screens mark the expert as evaluating when they open
		service.updateExpertEvaluationStatus("01", "T1", stored(step.getId()), userId);
		Map<String, ExpertEvaluationResult> results = new LinkedHashMap<>();
		for (String value : values) {
			String[] kv = value.split("=", -1);
			if (kv[1].isEmpty()) {
				continue;
			}
			ExpertEvaluationResult result = new ExpertEvaluationResult();
			if ("04".equals(step.getStepType())) {
				result.setAccessment(kv[1]);
			} else {
				result.setAccessment("01");
				result.setEvaluationScore(new BigDecimal(kv[1]));
				result.setEvaluationFinalScore(new BigDecimal(kv[1]));
			}
			results.put(kv[0], result);
		}
		assertTrue(service.saveEvaluationResult("T1", userId, stored(step.getId()), results, null));
		assertTrue(service.submitEvaluationResult("T1", new ProjectRuleService().getProjectRule("T1"), userId, stored(step.getId()), null));
	}

	/** Saves and submits one expert's scores for S1 on F21 and F22 (the total on the supplier result) */
	private void submitFactors(EvaluationStep step, String userId, String f21, String f22) {
		Map<String, EvaluationFactorResult> factors = new HashMap<>();
		BigDecimal total = BigDecimal.ZERO;
		for (String[] pair : new String[][] { { "F21", f21 }, { "F22", f22 } }) {
			EvaluationFactorResult factor = new EvaluationFactorResult();
			factor.setEvaluationScore(new BigDecimal(pair[1]));
			factor.setEvaluationFinalScore(new BigDecimal(pair[1]));
			factors.put(pair[0], factor);
			total = total.add(new BigDecimal(pair[1]));
		}
		ExpertEvaluationResult result = new ExpertEvaluationResult();
		result.setAccessment("01");
		result.setEvaluationScore(total);
		result.setEvaluationFinalScore(total);
		Map<String, ExpertEvaluationResult> results = new HashMap<>();
		results.put("S1", result);
		Map<String, Map<String, EvaluationFactorResult>> byFactor = new HashMap<>();
		byFactor.put("S1", factors);
		assertTrue(service.saveEvaluationResult("T1", userId, stored(step.getId()), results, byFactor));
		List<Supplier> only = new ArrayList<>();
		only.add(new SupplierService().getAllSupplierList("T1").get(0));
		assertTrue(service.submitEvaluationResult("T1", new ProjectRuleService().getProjectRule("T1"), userId, stored(step.getId()), only));
	}

	private static Map<String, String> verdicts(String stepId) {
		Map<String, String> map = new TreeMap<>();
		for (SupplierEvaluationStep row : new SupplierEvaluationStepService().getSupplierEvaluationStepByTenderIdAndStepId("T1", stepId)) {
			map.put(row.getSupplierId(), row.getAccessment());
		}
		return map;
	}

	/** The step's final scores and ranks by supplier, as "S1=50.00#2" */
	private static String scores(String stepId) {
		Map<String, String> map = new TreeMap<>();
		for (SupplierEvaluationStep row : new SupplierEvaluationStepService().getSupplierEvaluationStepByTenderIdAndStepId("T1", stepId)) {
			map.put(row.getSupplierId(), row.getEvaluationFinalScore() + "#" + row.getSortNo());
		}
		return map.toString();
	}

	private static String supplierIds(EvaluationStep step) {
		List<String> ids = new ArrayList<>();
		for (Supplier supplier : new SupplierService().getEvaluationStepSupplierList("T1", stored(step.getId()))) {
			ids.add(supplier.getId());
		}
		return ids.toString();
	}
}
