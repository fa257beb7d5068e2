/*
 * Tracks each expert's progress through an evaluation step, saves the expert's results, and on
 * submission decides whether the whole step is finished. Save and submit methods other than the
 * sign-in one go through run, which wraps JsonStore.tx and returns false instead of throwing. A
 * submit marks the expert 02 through setStatus, and then allExpertsDone compares the step's
 * experts with the progress rows at 02. Only after that do aggregate or a step-specific routine
 * write the SupplierEvaluationStep rows. completeStep then marks the step 02 and
 * refreshSupplierResults recomputes each opened supplier's overall result. reopenStep undoes
 * completion when an expert's status is changed away from 02.
 */
package com.gx.obe.web.service.expert;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.str;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.gx.obe.business.entity.EditPriceItemResult;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierEvaluationResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.price.BidPriceResult;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.BidPriceService;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationFactorResultService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;

/**
 * 专家在评审环节中的进度（ExpertEvaluationStep.json：tenderId、stepId、userId、stepStatus=01 评审中/02 已提交/11/12 预评审审核、
 * applyStatus、applyReason、startTime、endTime），以及各类环节的保存与提交。
 * <p>
 * 保存写专家的结果（ExpertEvaluationResult、EvaluationFactorResult、CheckResult…，按 项目+环节+专家+投标人[+因素] 覆盖）。
 * 提交把专家的进度记为 02；环节的全部专家（见 ExpertService 的 roleType 规则）都提交后，写各投标人的环节汇总
 * （SupplierEvaluationStep：按 summaryType 汇总分数、按 passType 得出结论、按最终得分排名、按入围数量或分数淘汰），
 * 把环节状态记为 02，并刷新投标人的评标结果（SupplierEvaluationResult）。
 */
public class ExpertEvaluationStepService {

	/** 公共结果（系统计算）使用的用户 id */
	public static final String COMMON_EXPERT = "COMMON_EXPERT";

	/**
	 * Typed view of expert progress rows; RAW is a plain-JSON store of the same name, used where
	 * only some fields are read or upserted.
	 */
	static final JsonStore<ExpertEvaluationStep> STORE = JsonStore.of(ExpertEvaluationStep.class);
	private static final JsonStore<JsonObject> RAW = JsonStore.raw("ExpertEvaluationStep");
	/**
	 * These fields hold the same store objects owned by the other services, so writes here and
	 * reads there use one instance.
	 */
	private static final JsonStore<ExpertEvaluationResult> RESULTS = ExpertEvaluationResultService.STORE;
	private static final JsonStore<EvaluationFactorResult> FACTOR_RESULTS = EvaluationFactorResultService.STORE;
	private static final JsonStore<JsonObject> SUPPLIER_STEPS = JsonStore.raw("SupplierEvaluationStep");
	private static final JsonStore<JsonObject> SUPPLIER_RESULTS = JsonStore.raw("SupplierEvaluationResult");
	private static final JsonStore<JsonObject> OPENING_RESULTS = JsonStore.raw("SupplierOpeningResult");
	private static final JsonStore<EvaluationStep> STEPS = EvaluationStepService.STORE;

	/**
	 * Match keys for upsert and saveBy: a progress row per tender, step and user; a result adds
	 * the supplier; factor and check results add factorId or checkItemId.
	 */
	private static final String[] PROGRESS_KEYS = { "tenderId", "stepId", "userId" };
	private static final String[] RESULT_KEYS = { "tenderId", "stepId", "userId", "supplierId" };
	private static final String[] FACTOR_KEYS = { "tenderId", "stepId", "userId", "supplierId", "factorId" };
	private static final String[] CHECK_KEYS = { "tenderId", "stepId", "userId", "supplierId", "checkItemId" };

	/** 计入评审得分的环节类型：评分、定档评分、商务/清单、信用 */
	private static final Set<String> SCORE_STEP_TYPES = new HashSet<String>(Arrays.asList("05", "21", "11", "12"));

	// ------------------------------------------------------------------ 进度

	/** 专家在环节中的进度行，没有时为 null */
	public ExpertEvaluationStep getExpertEvaluationStep(String tenderId, String stepId, String userId) {
		return STORE.first(and(eq("tenderId", tenderId), eq("stepId", stepId), eq("userId", userId)));
	}

	/**
	 * 设置专家在环节中的状态（没有进度行时新增）：首次进入记开始时间，02 记结束时间。已提交（02）的专家再次进入（01）
	 * 不改变状态。专家进入时，未开始的环节记为评审中（01）。
	 */
	public void updateExpertEvaluationStatus(String status, String tenderId, EvaluationStep evaluationStep, String userId) {
		// A null step or user returns silently; tenderId is not checked.
		if (evaluationStep == null || userId == null) {
			return;
		}
		JsonStore.tx(() -> {
			// setStatus runs directly in tx rather than through run, so exceptions reach the
			// caller instead of becoming false.
			setStatus(tenderId, evaluationStep, userId, status);
			return null;
		});
	}

	/** 只更新进度行的指定属性；专家被退回（状态不再是 02）时，已完成的环节重新记为评审中并清除其汇总 */
	public void updateAssignProperty(ExpertEvaluationStep expertEvaluationStep, String[] props) {
		if (expertEvaluationStep == null) {
			return;
		}
		JsonStore.tx(() -> {
			// The update runs first, and then the stored row supplies the tenderId and stepId that
			// reopenStep needs.
			STORE.update(expertEvaluationStep, props);
			// Reopening happens only when stepStatus is among the updated properties and its new
			// value is not 02; for example, sending an expert back with 01 reopens a completed
			// step.
			if (props != null && Arrays.asList(props).contains("stepStatus") && !"02".equals(expertEvaluationStep.getStepStatus())) {
				ExpertEvaluationStep stored = STORE.get(expertEvaluationStep.getId());
				if (stored != null) {
					reopenStep(stored.getTenderId(), stored.getStepId());
				}
			}
			return null;
		});
	}

	/** 环节全部专家的进度行 */
	public List<ExpertEvaluationStep> getEvaluationStepListByStepId(String tenderId, String stepId) {
		return STORE.list(and(eq("tenderId", tenderId), eq("stepId", stepId)));
	}

	/** 环节中已提交（02）的专家数 */
	public int getExpertEvaluationComplateCount(String tenderId, String stepId) {
		return STORE.count(and(eq("tenderId", tenderId), eq("stepId", stepId), eq("stepStatus", "02")));
	}

	/** 删除项目中某类型环节的全部进度行 */
	public void deleteExpertEvaluationStepByStepType(String tenderId, String stepType) {
		JsonStore.tx(() -> {
			Set<String> stepIds = new HashSet<String>();
			// Step ids are gathered first because progress rows carry stepId but not stepType.
			for (JsonObject step : STEPS.rows(and(eq("tenderId", tenderId), eq("stepType", stepType)))) {
				stepIds.add(str(step, "id"));
			}
			STORE.delete(and(eq("tenderId", tenderId), JsonStore.in("stepId", stepIds)));
			return null;
		});
	}

	// ------------------------------------------------------------------ 评分、符合性、报价评分、结构化评审

	/** 保存专家对各投标人的结果与各因素结果 */
	public boolean saveEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, Map<String, ExpertEvaluationResult> resultMap,
			Map<String, Map<String, EvaluationFactorResult>> factorResultMap) {
		// evaluationStep must not be null, since its id is read for every save. The outer map keys
		// are supplier ids and the inner keys are factor ids.
		return run(() -> {
			if (resultMap != null) {
				for (Map.Entry<String, ExpertEvaluationResult> e : resultMap.entrySet()) {
					// The map key is the supplier id; saveResult uses the result's own supplierId
					// only when the key is null.
					saveResult(tenderId, evaluationStep.getId(), userId, e.getKey(), e.getValue());
				}
			}
			if (factorResultMap != null) {
				for (Map.Entry<String, Map<String, EvaluationFactorResult>> e : factorResultMap.entrySet()) {
					if (e.getValue() == null) {
						continue;
					}
					for (Map.Entry<String, EvaluationFactorResult> f : e.getValue().entrySet()) {
						saveFactorResult(tenderId, evaluationStep.getId(), userId, e.getKey(), f.getKey(), f.getValue());
					}
				}
			}
		});
	}

	/** 提交专家的结果；环节全部专家提交后汇总 */
	public boolean submitEvaluationResult(String tenderId, TenderProjectRuleEntity rule, String userId, EvaluationStep evaluationStep, List<Supplier> supplierList) {
		// Only this submit passes the project rule; the others pass null, and aggregate then loads
		// the tender's rule itself.
		return submit(tenderId, userId, evaluationStep, supplierList, rule);
	}

	// ------------------------------------------------------------------ 否决、信用、限价、总价

	/** 保存专家对各投标人的结论（否决、信用环节） */
	public boolean saveVetoBidEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, Map<String, ExpertEvaluationResult> resultMap) {
		return saveResults(tenderId, userId, evaluationStep, resultMap == null ? null : resultMap.entrySet());
	}

	/** 提交否决环节：保存各投标人评标结果上的否决意见，然后提交 */
	public boolean submitVetoBidEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, List<Supplier> supplierList) {
		// The opinions are written in one run and the submit happens in a second, so a failed
		// submit returns false while the opinions stay saved.
		return run(() -> {
			if (supplierList != null) {
				for (Supplier supplier : supplierList) {
					SupplierEvaluationResult result = supplier.getSupplierEvaluationResult();
					if (result != null && supplier.getId() != null) {
						JsonObject row = new JsonObject();
						row.addProperty("tenderId", tenderId);
						row.addProperty("supplierId", supplier.getId());
						JsonStore.set(row, "evaluationOpinion", result.getEvaluationOpinion());
						// Matched on tender and supplier, with evaluationOpinion named as the only
						// property to write.
						SUPPLIER_RESULTS.upsert(row, new String[] { "evaluationOpinion" }, new String[] { "tenderId", "supplierId" });
					}
				}
			}
		}) && submit(tenderId, userId, evaluationStep, supplierList, null);
	}

	/** 提交信用环节（结果一并保存） */
	public boolean submitCreditEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, List<Supplier> supplierList,
			Map<String, ExpertEvaluationResult> resultMap) {
		// Results are saved first, and the && skips the submit when saving fails.
		return saveVetoBidEvaluationResult(tenderId, userId, evaluationStep, resultMap) && submit(tenderId, userId, evaluationStep, supplierList, null);
	}

	/** 保存限价检查结论 */
	public boolean saveLimitPriceEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, Map<String, ExpertEvaluationResult> resultMap) {
		return saveResults(tenderId, userId, evaluationStep, resultMap == null ? null : resultMap.entrySet());
	}

	/** 提交限价检查 */
	public boolean submitLimitPriceEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, List<Supplier> supplierList) {
		return submit(tenderId, userId, evaluationStep, supplierList, null);
	}

	/**
	 * 保存总价检查结论；环节允许修改报价（ALLOW_EDIT_PRICE）时一并保存各投标人改后的投标报价与评标价（开标结果，
	 * 以及修正报价环节读取的报价结果总价行）
	 */
	public boolean saveTotalPriceEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, Map<String, ExpertEvaluationResult> resultMap,
			List<Supplier> supplierList) {
		// The flag is false when the parameter is missing or not true.
		boolean editPrice = Boolean.TRUE.equals(evaluationStep.getEvaluationParamByKey("ALLOW_EDIT_PRICE", Boolean.class));
		return saveResults(tenderId, userId, evaluationStep, resultMap == null ? null : resultMap.entrySet()) && run(() -> {
			// When editPrice is false, the loop runs over an empty list and only the results above
			// are saved.
			String totalId = new BidPriceService().getBidPriceByJoinTotal(tenderId).getId();
			for (Supplier supplier : editPrice && supplierList != null ? supplierList : new ArrayList<Supplier>()) {
				if (supplier.getSupplierOpeningResult() != null) {
					// The same setter is applied to the supplier's opening result and to its
					// total-price BidPriceResult row, so both carry the same prices.
					Consumer<JsonObject> prices = row -> {
						JsonStore.set(row, "bidPrice", supplier.getSupplierOpeningResult().getBidPrice());
						JsonStore.set(row, "evaluationPrice", supplier.getSupplierOpeningResult().getEvaluationPrice());
					};
					OPENING_RESULTS.modify(and(eq("tenderId", tenderId), eq("supplierId", supplier.getId())), prices);
					JsonStore.raw("BidPriceResult").modify(and(eq("tenderId", tenderId), eq("supplierId", supplier.getId()), eq("bidPriceId", totalId)), prices);
				}
			}
		});
	}

	/** 提交总价检查 */
	public boolean submitTotalPriceEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, List<Supplier> supplierList) {
		return submit(tenderId, userId, evaluationStep, supplierList, null);
	}

	// ------------------------------------------------------------------ 推荐排名、推荐

	/** 保存专家的排名投票（sortNo 为名次，0 为不推荐） */
	public boolean saveRecommendRankEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, List<ExpertEvaluationResult> list) {
		// byResultSupplier keys the results by supplierId, so a later entry for the same supplier
		// replaces an earlier one.
		return saveResults(tenderId, userId, evaluationStep, byResultSupplier(list));
	}

	/**
	 * 提交排名投票；全部专家提交后按得票排出最终名次（先比第一名票数，相同再比第二名，依此类推；
	 * 票数全同的名次相同），名次在推荐数量内的结论为合格。
	 */
	public boolean submitRecommendRankEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, List<Supplier> supplierList,
			int recommendCount) {
		return run(() -> {
			setStatus(tenderId, evaluationStep, userId, "02");
			// Only the submit that finishes the last expert goes past this point; earlier
			// submitters just get status 02.
			if (!allExpertsDone(tenderId, evaluationStep, userId)) {
				return;
			}
			List<String> supplierIds = supplierIds(tenderId, evaluationStep, supplierList);
			// votes maps each supplier id to a map from rank to the number of experts who gave
			// that rank; rows for suppliers outside the list are ignored.
			Map<String, Map<Integer, Integer>> votes = new HashMap<String, Map<Integer, Integer>>();
			for (String supplierId : supplierIds) {
				votes.put(supplierId, new HashMap<Integer, Integer>());
			}
			for (JsonObject row : RESULTS.rows(and(eq("tenderId", tenderId), eq("stepId", evaluationStep.getId())))) {
				Map<Integer, Integer> v = votes.get(str(row, "supplierId"));
				int rank = JsonStore.num(row, "sortNo", 0);
				// Rank 0 means not recommended and is not counted.
				if (v != null && rank > 0) {
					v.merge(rank, 1, Integer::sum);
				}
			}
			// maxRank covers at least recommendCount and every rank actually voted, so the
			// comparator checks all rank columns.
			int maxRank = Math.max(recommendCount, 1);
			for (Map<Integer, Integer> v : votes.values()) {
				for (Integer rank : v.keySet()) {
					maxRank = Math.max(maxRank, rank);
				}
			}
			final int ranks = maxRank;
			// Lexicographic comparison: more first-place votes wins, then more second-place votes,
			// and so on. Example: A has 2 firsts, B has 2 firsts and 1 second, C has 1 first; the
			// order is B, A, C.
			Comparator<String> byVotes = (a, b) -> {
				for (int rank = 1; rank <= ranks; rank++) {
					int x = votes.get(a).getOrDefault(rank, 0);
					int y = votes.get(b).getOrDefault(rank, 0);
					if (x != y) {
						return y - x;
					}
				}
				return 0;
			};
			List<String> ordered = new ArrayList<String>(supplierIds);
			ordered.sort(byVotes);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			int sortNo = 0;
			String previous = null;
			for (String supplierId : ordered) {
				// A new rank starts only when the votes differ from the previous supplier, so tied
				// suppliers share a rank and the next rank is not skipped. Example: B and A tied,
				// then C, gives 1, 1, 2.
				if (previous == null || byVotes.compare(previous, supplierId) != 0) {
					sortNo++;
				}
				previous = supplierId;
				JsonObject row = supplierStepRow(tenderId, evaluationStep.getId(), supplierId);
				row.addProperty("sortNo", sortNo);
				// A recommendCount of 0 or less passes every supplier; otherwise, with
				// recommendCount 2, rank 3 gets 02.
				row.addProperty("accessment", recommendCount <= 0 || sortNo <= recommendCount ? "01" : "02");
				rows.add(row);
			}
			// All of the step's summary rows are handed over in a single replace call under the
			// step filter.
			SUPPLIER_STEPS.replace(and(eq("tenderId", tenderId), eq("stepId", evaluationStep.getId())), rows);
			completeStep(tenderId, evaluationStep);
		});
	}

	/**
	 * 提交推荐结果：保存评标意见（项目的 evaluationOpinion）与各投标人的评标结果（推荐、排名、得分），
	 * 环节汇总按这些结果写入，环节完成。
	 */
	public boolean submitRecommonedEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, String evaluationOpinion,
			List<SupplierEvaluationResult> resultList) {
		return run(() -> {
			// The opinion is written straight onto the tender's JSON row, without loading a typed
			// entity.
			JsonStore.raw("TenderProjectEntity").modify(eq("id", tenderId), row -> JsonStore.set(row, "evaluationOpinion", evaluationOpinion));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			if (resultList != null) {
				for (SupplierEvaluationResult result : resultList) {
					if (result == null || result.getSupplierId() == null) {
						continue;
					}
					result.setTenderId(tenderId);
					JsonObject data = JsonStore.toRow(result);
					// Removing id leaves tenderId and supplierId as the match keys given to
					// upsert.
					data.remove("id");
					SUPPLIER_RESULTS.upsert(data, null, new String[] { "tenderId", "supplierId" });
					JsonObject row = supplierStepRow(tenderId, evaluationStep.getId(), result.getSupplierId());
					// Only recommend 01 passes; any other value, including null, becomes 02.
					row.addProperty("accessment", "01".equals(result.getRecommend()) ? "01" : "02");
					JsonStore.set(row, "evaluationScore", result.getEvaluationScore());
					JsonStore.set(row, "evaluationFinalScore", result.getEvaluationFinalScore());
					// A sortNo of 0 or less is left off the summary row.
					if (result.getSortNo() > 0) {
						row.addProperty("sortNo", result.getSortNo());
					}
					rows.add(row);
				}
			}
			SUPPLIER_STEPS.replace(and(eq("tenderId", tenderId), eq("stepId", evaluationStep.getId())), rows);
			// Here the submitter alone completes the step; allExpertsDone is not consulted.
			setStatus(tenderId, evaluationStep, userId, "02");
			completeStep(tenderId, evaluationStep);
		});
	}

	// ------------------------------------------------------------------ 商务（清单）评审、商务否决

	/** 保存系统计算的商务评审结果（用户 COMMON_EXPERT），并建立 COMMON_EXPERT 的进度行 */
	public boolean saveBusinessEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, List<EvaluationFactorResult> factorResultList,
			List<ExpertEvaluationResult> resultList) {
		return run(() -> {
			String stepId = evaluationStep.getId();
			// The step's existing COMMON_EXPERT rows are cleared first, so suppliers or factors
			// missing from the new lists keep no older results.
			FACTOR_RESULTS.delete(and(eq("tenderId", tenderId), eq("stepId", stepId), eq("userId", COMMON_EXPERT)));
			RESULTS.delete(and(eq("tenderId", tenderId), eq("stepId", stepId), eq("userId", COMMON_EXPERT)));
			if (factorResultList != null) {
				for (EvaluationFactorResult result : factorResultList) {
					saveFactorResult(tenderId, stepId, COMMON_EXPERT, result.getSupplierId(), result.getFactorId(), result);
				}
			}
			if (resultList != null) {
				for (ExpertEvaluationResult result : resultList) {
					saveResult(tenderId, stepId, COMMON_EXPERT, result.getSupplierId(), result);
				}
			}
			// COMMON_EXPERT is marked 01 here; submitBusinessEvaluationResult later marks it 02.
			setStatus(tenderId, evaluationStep, COMMON_EXPERT, "01");
		});
	}

	/** 提交商务评审：写入给定的环节汇总，环节完成 */
	public boolean submitBusinessEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, List<SupplierEvaluationStep> supplierStepList) {
		return run(() -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			if (supplierStepList != null) {
				for (SupplierEvaluationStep supplierStep : supplierStepList) {
					JsonObject row = JsonStore.toRow(supplierStep);
					row.remove("id");
					row.addProperty("tenderId", tenderId);
					row.addProperty("stepId", evaluationStep.getId());
					// A summary row without an accessment counts as passed.
					if (str(row, "accessment") == null) {
						row.addProperty("accessment", "01");
					}
					rows.add(row);
				}
			}
			SUPPLIER_STEPS.replace(and(eq("tenderId", tenderId), eq("stepId", evaluationStep.getId())), rows);
			// Both COMMON_EXPERT and the submitter are marked 02, and the step completes without
			// checking other experts.
			setStatus(tenderId, evaluationStep, COMMON_EXPERT, "02");
			setStatus(tenderId, evaluationStep, userId, "02");
			completeStep(tenderId, evaluationStep);
		});
	}

	/** 保存商务否决结论（包括尚未评审的空结论） */
	public boolean saveBusinessVetoEvaluationResult(String tenderId, EvaluationStep evaluationStep, String userId, List<ExpertEvaluationResult> list) {
		return saveResults(tenderId, userId, evaluationStep, byResultSupplier(list));
	}

	/** 提交商务否决（按已保存的结论） */
	public boolean submitBusinessVetoEvaluationResult(String tenderId, EvaluationStep evaluationStep, String userId, List<Supplier> supplierList) {
		return submit(tenderId, userId, evaluationStep, supplierList, null);
	}

	// ------------------------------------------------------------------ 清标、特征码、天眼查

	/** 保存清标结论 */
	public boolean saveCleanTenderEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, List<ExpertEvaluationResult> list) {
		return saveResults(tenderId, userId, evaluationStep, byResultSupplier(list));
	}

	/** 提交清标 */
	public boolean submitCleanTenderEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, ExpertEvaluationStep expertEvaluationStep,
			List<Supplier> supplierList) {
		boolean ok = submit(tenderId, userId, evaluationStep, supplierList, null);
		// The stored progress row was already set to 02 by submit; this updates only the caller's
		// object.
		if (ok && expertEvaluationStep != null) {
			expertEvaluationStep.setStepStatus("02");
		}
		return ok;
	}

	/** 保存检查项结果、投标人结论与环节的评审意见（特征码检查、天眼查） */
	public boolean saveFeatureEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, List<CheckResult> checkResultList,
			List<ExpertEvaluationResult> resultList) {
		return run(() -> {
			// Only evaluationOpinion of the step row is written, taken from the caller's step
			// object.
			STEPS.update(evaluationStep, "evaluationOpinion");
			if (checkResultList != null) {
				for (CheckResult check : checkResultList) {
					if (check != null) {
						// Each check result is matched on tender, step, user, supplier and check
						// item, with tenderId, stepId and userId supplied from the arguments.
						JsonStore.of(CheckResult.class).saveBy(check, CHECK_KEYS, "tenderId", tenderId, "stepId", evaluationStep.getId(), "userId", userId);
					}
				}
			}
			if (resultList != null) {
				for (ExpertEvaluationResult result : resultList) {
					saveResult(tenderId, evaluationStep.getId(), userId, result.getSupplierId(), result);
				}
			}
		});
	}

	/** 提交特征码检查、天眼查 */
	public boolean submitFeatureEvaluationResult(String tenderId, String userId, EvaluationStep evaluationStep, List<Supplier> supplierList) {
		return submit(tenderId, userId, evaluationStep, supplierList, null);
	}

	// ------------------------------------------------------------------ 修正报价、多轮报价

	/** 保存修正报价结果与修正后的报价（首次修正时记下原评标价 evaluationPriceOriginal） */
	public boolean saveEditPriceResult(String tenderId, EvaluationStep evaluationStep, List<EditPriceItemResult> editResultList,
			List<BidPriceResult> bidPriceResultList) {
		return run(() -> {
			if (editResultList != null) {
				JsonStore<EditPriceItemResult> edits = JsonStore.of(EditPriceItemResult.class);
				for (EditPriceItemResult edit : editResultList) {
					if (edit != null) {
						// Edit results are keyed by tender, supplier and edit item only, so they
						// are not kept per step or per expert.
						edits.saveBy(edit, new String[] { "tenderId", "supplierId", "editPriceItemId" }, "tenderId", tenderId);
					}
				}
			}
			if (bidPriceResultList != null) {
				JsonStore<BidPriceResult> prices = JsonStore.of(BidPriceResult.class);
				for (BidPriceResult price : bidPriceResultList) {
					if (price == null) {
						continue;
					}
					// The stored price row is found by id first, then by tender, supplier and bid
					// price item.
					JsonObject stored = price.getId() == null ? null : prices.row(eq("id", price.getId()));
					if (stored == null) {
						stored = prices.row(and(eq("tenderId", tenderId), eq("supplierId", price.getSupplierId()), eq("bidPriceId", price.getBidPriceId())));
					}
					// The original is the first value present among the stored
					// evaluationPriceOriginal, evaluationPrice and bidPrice. Example: a stored
					// evaluationPrice of 100 with no original gives 100, and a later edit to 90
					// still keeps 100.
					BigDecimal original = stored == null ? null
							: JsonStore.dec(stored, "evaluationPriceOriginal") != null ? JsonStore.dec(stored, "evaluationPriceOriginal")
									: JsonStore.dec(stored, "evaluationPrice") != null ? JsonStore.dec(stored, "evaluationPrice") : JsonStore.dec(stored, "bidPrice");
					// An original supplied by the caller wins, and nothing is set for a price with
					// no stored match.
					if (price.getEvaluationPriceOriginal() == null && original != null) {
						JsonStore.setProp(price, "evaluationPriceOriginal", original);
					}
					prices.upsert(price, null, new String[] { "tenderId", "supplierId", "bidPriceId" }, "tenderId", tenderId);
				}
			}
		});
	}

	/** 提交修正报价：计入总价的报价项的修正后评标价写入投标人的开标结果（evaluationPrice） */
	public boolean submitEditPriceResult(String tenderId, EvaluationStep evaluationStep, String userId) {
		return run(() -> {
			setStatus(tenderId, evaluationStep, userId, "02");
			if (!allExpertsDone(tenderId, evaluationStep, userId)) {
				return;
			}
			Set<String> totalIds = new HashSet<String>();
			for (JsonObject price : JsonStore.raw("BidPrice").rows(eq("tenderId", tenderId))) {
				String join = str(price, "joinTotal");
				// A bid price item counts toward the total when joinTotal is 01, 1 or true in any
				// letter case, or when its code is BID_PRICE_TOTAL_CODE.
				if ("01".equals(join) || "1".equals(join) || "true".equalsIgnoreCase(join) || "BID_PRICE_TOTAL_CODE".equals(str(price, "bidPriceCode"))) {
					totalIds.add(str(price, "id"));
				}
			}
			// Each total-item result that has an evaluationPrice writes it onto the supplier's
			// opening result; with several total items for one supplier, the last one read
			// remains.
			for (JsonObject result : JsonStore.raw("BidPriceResult").rows(and(eq("tenderId", tenderId), JsonStore.in("bidPriceId", totalIds)))) {
				BigDecimal price = JsonStore.dec(result, "evaluationPrice");
				if (price != null) {
					JsonStore.raw("SupplierOpeningResult").modify(and(eq("tenderId", tenderId), eq("supplierId", str(result, "supplierId"))),
							opening -> JsonStore.set(opening, "evaluationPrice", price));
				}
			}
			// Summaries are built after the opening prices are updated, with no supplier list, so
			// the step's own suppliers are used.
			aggregate(tenderId, evaluationStep, null, null);
			completeStep(tenderId, evaluationStep);
		});
	}

	/** 完成多轮报价环节 */
	public boolean submitMultiPriceResult(String tenderId, String userId, EvaluationStep evaluationStep) {
		// No supplier list or rule is passed, so aggregate falls back to the step's suppliers and
		// the tender's rule.
		return submit(tenderId, userId, evaluationStep, null, null);
	}

	// ------------------------------------------------------------------ 预评审、签到

	/** 预评审分组的专家都已完成：汇总并完成环节 */
	public boolean submitPreEvaluationResult(String tenderId, EvaluationStep evaluationStep) {
		return run(() -> {
			// No progress check runs here; each call aggregates and completes the step.
			aggregate(tenderId, evaluationStep, null, null);
			completeStep(tenderId, evaluationStep);
		});
	}

	/**
	 * 专家签到或回避：在专家行上记 signType（01 签到、02 回避）、signTime 与 signResult（回避理由），完成其签到环节；
	 * 项目的专家都已签到或回避时签到环节完成。
	 */
	public boolean submitExpertSignEvaluation(String tenderId, String userId, EvaluationStep evaluationStep, String signType, String signResult) {
		if (userId == null) {
			return false;
		}
		return JsonStore.tx(() -> {
			// The expert is looked up by tender and user; for an unknown user the method returns
			// false and changes no progress.
			Expert expert = ExpertService.STORE.first(and(eq("tenderId", tenderId), eq("userId", userId)));
			if (expert == null) {
				return false;
			}
			expert.setSignType(signType);
			expert.setSignTime(new java.util.Date());
			expert.setSignResult(signResult);
			ExpertService.STORE.update(expert, "signType", "signTime", "signResult");
			if (evaluationStep != null) {
				setStatus(tenderId, evaluationStep, userId, "02");
				// The sign step completes only when no expert row of the tender still has a null
				// signType, so one pending expert keeps it open.
				boolean allSigned = ExpertService.STORE.count(and(eq("tenderId", tenderId), row -> str(row, "signType") == null)) == 0;
				if (allSigned) {
					completeStep(tenderId, evaluationStep);
				}
			}
			return true;
		});
	}

	// ------------------------------------------------------------------ 内部

	private interface Work {
		void run();
	}

	/** 在锁内执行，出错时返回 false（调用方稍后重试） */
	private static boolean run(Work work) {
		try {
			return JsonStore.tx(() -> {
				work.run();
				return true;
			});
		} catch (RuntimeException e) {
			System.err.println("[ExpertEvaluationStepService] " + e);
			return false;
		}
	}

	/** 提交：专家记为 02；环节全部专家提交后汇总并完成环节 */
	private static boolean submit(String tenderId, String userId, EvaluationStep step, List<Supplier> supplierList, TenderProjectRuleEntity rule) {
		if (step == null) {
			return false;
		}
		return run(() -> {
			setStatus(tenderId, step, userId, "02");
			// The status is written before the check so that the submitter counts among the
			// finished experts.
			if (allExpertsDone(tenderId, step, userId)) {
				aggregate(tenderId, step, rule, supplierList);
				completeStep(tenderId, step);
			}
		});
	}

	private static boolean saveResults(String tenderId, String userId, EvaluationStep step, Iterable<Map.Entry<String, ExpertEvaluationResult>> entries) {
		return run(() -> {
			if (entries != null) {
				for (Map.Entry<String, ExpertEvaluationResult> e : entries) {
					saveResult(tenderId, step.getId(), userId, e.getKey(), e.getValue());
				}
			}
		});
	}

	/**
	 * First-seen supplier order is kept while a later result for the same supplier replaces the
	 * earlier one; nulls and results without a supplierId are dropped.
	 */
	private static List<Map.Entry<String, ExpertEvaluationResult>> byResultSupplier(List<ExpertEvaluationResult> list) {
		Map<String, ExpertEvaluationResult> map = new LinkedHashMap<String, ExpertEvaluationResult>();
		if (list != null) {
			for (ExpertEvaluationResult result : list) {
				if (result != null && result.getSupplierId() != null) {
					map.put(result.getSupplierId(), result);
				}
			}
		}
		return new ArrayList<Map.Entry<String, ExpertEvaluationResult>>(map.entrySet());
	}

	/** 保存一条专家结果（按 项目+环节+专家+投标人 覆盖） */
	private static void saveResult(String tenderId, String stepId, String userId, String supplierId, ExpertEvaluationResult result) {
		if (result == null) {
			return;
		}
		// An explicit supplierId wins over the result's own.
		String sid = supplierId != null ? supplierId : result.getSupplierId();
		RESULTS.saveBy(result, RESULT_KEYS, "tenderId", tenderId, "stepId", stepId, "userId", userId, "supplierId", sid);
	}

	/** 保存一条因素结果（按 项目+环节+专家+投标人+因素 覆盖） */
	private static void saveFactorResult(String tenderId, String stepId, String userId, String supplierId, String factorId, EvaluationFactorResult result) {
		if (result == null) {
			return;
		}
		String sid = supplierId != null ? supplierId : result.getSupplierId();
		String fid = factorId != null ? factorId : result.getFactorId();
		FACTOR_RESULTS.saveBy(result, FACTOR_KEYS, "tenderId", tenderId, "stepId", stepId, "userId", userId, "supplierId", sid, "factorId", fid);
	}

	/** 设置进度行状态（见 updateExpertEvaluationStatus） */
	private static void setStatus(String tenderId, EvaluationStep step, String userId, String status) {
		JsonObject row = RAW.row(and(eq("tenderId", tenderId), eq("stepId", step.getId()), eq("userId", userId)));
		String current = str(row, "stepStatus");
		// Re-entering with 01 after submitting (02) is ignored, so opening the step never moves a
		// submitted expert back; every other status, including 02 again, is written.
		if ("01".equals(status) && "02".equals(current)) {
			return;
		}
		if (row == null) {
			row = new JsonObject();
			row.addProperty("tenderId", tenderId);
			row.addProperty("stepId", step.getId());
			row.addProperty("userId", userId);
		}
		JsonStore.set(row, "stepStatus", status);
		// startTime is set once, at the first status other than 00, while endTime is overwritten
		// on every 02.
		if (str(row, "startTime") == null && status != null && !"00".equals(status)) {
			row.addProperty("startTime", JsonStore.now());
		}
		if ("02".equals(status)) {
			row.addProperty("endTime", JsonStore.now());
		}
		// On an existing row only the status and the two times are written, matched by tender,
		// step and user.
		RAW.upsert(row, new String[] { "stepStatus", "startTime", "endTime" }, PROGRESS_KEYS);
		// Any status other than 00 and 02 moves a step that has not started to 01. The stored row
		// is checked again, so a step that is already 01 or 02 in the store is not set back even
		// if the caller's object is stale.
		if (status != null && !"00".equals(status) && !"02".equals(status) && (step.getStepStatus() == null || "00".equals(step.getStepStatus()))) {
			JsonObject stored = STEPS.row(eq("id", step.getId()));
			if (stored == null || str(stored, "stepStatus") == null || "00".equals(str(stored, "stepStatus"))) {
				STEPS.modify(eq("id", step.getId()), s -> s.addProperty("stepStatus", "01"));
				step.setStepStatus("01");
			}
		}
	}

	/** 环节的全部专家（按 roleType；没有专家时为提交人）都已提交 */
	private static boolean allExpertsDone(String tenderId, EvaluationStep step, String submitter) {
		Set<String> userIds = new LinkedHashSet<String>();
		// The experts who must finish come from ExpertService for this step; when that list is
		// empty, the submitter alone is required.
		for (Expert expert : new ExpertService().getEvaluationStepExpertList(tenderId, step)) {
			userIds.add(expert.getUserId());
		}
		if (userIds.isEmpty()) {
			userIds.add(submitter);
		}
		Set<String> done = new HashSet<String>();
		for (JsonObject row : RAW.rows(and(eq("tenderId", tenderId), eq("stepId", step.getId()), eq("stepStatus", "02")))) {
			done.add(str(row, "userId"));
		}
		// Extra finished users, such as COMMON_EXPERT, do not matter; only a missing required user
		// blocks completion.
		return done.containsAll(userIds);
	}

	/** 环节记为完成（02），刷新投标人评标结果 */
	private static void completeStep(String tenderId, EvaluationStep step) {
		// The stored row is set to 02 before the refresh, so refreshSupplierResults counts this
		// step as complete.
		STEPS.modify(eq("id", step.getId()), s -> s.addProperty("stepStatus", "02"));
		step.setStepStatus("02");
		refreshSupplierResults(tenderId);
	}

	/** 已完成的环节因专家被退回而重新评审：环节记为 01，清除其汇总 */
	private static void reopenStep(String tenderId, String stepId) {
		JsonObject step = STEPS.row(eq("id", stepId));
		// Only a completed step is reopened; a step at 00 or 01 is left as it is, together with
		// its summaries.
		if (step != null && "02".equals(str(step, "stepStatus"))) {
			STEPS.modify(eq("id", stepId), s -> s.addProperty("stepStatus", "01"));
			SUPPLIER_STEPS.delete(and(eq("tenderId", tenderId), eq("stepId", stepId)));
			refreshSupplierResults(tenderId);
		}
	}

	/** 参与汇总的投标人：给定的投标人，否则为环节的投标人 */
	private static List<String> supplierIds(String tenderId, EvaluationStep step, List<Supplier> supplierList) {
		List<String> ids = new ArrayList<String>();
		// A null or empty list falls back to the step's suppliers from SupplierService; duplicate
		// ids and suppliers without an id are dropped.
		List<Supplier> suppliers = supplierList != null && !supplierList.isEmpty() ? supplierList : new SupplierService().getEvaluationStepSupplierList(tenderId, step);
		for (Supplier supplier : suppliers) {
			if (supplier.getId() != null && !ids.contains(supplier.getId())) {
				ids.add(supplier.getId());
			}
		}
		return ids;
	}

	private static JsonObject supplierStepRow(String tenderId, String stepId, String supplierId) {
		JsonObject row = new JsonObject();
		row.addProperty("tenderId", tenderId);
		row.addProperty("stepId", stepId);
		row.addProperty("supplierId", supplierId);
		return row;
	}

	/**
	 * 写环节汇总（SupplierEvaluationStep）：
	 * <ul>
	 * <li>结论：专家结论中 passType 01（少数服从多数）时不合格票多于合格票为不合格，否则（一票否决）有不合格票即不合格；没有结论为合格。</li>
	 * <li>分数：按 summaryType——01 去掉最高最低（多于两位专家），02 去掉超出预警范围（PARAM_WARNING_RANGE %）的评分，
	 * 03 按末级因素平均（多于两位专家时去掉最高最低）后求和，05 或按专家组评审时按末级因素平均后求和，其他为平均；按项目评分精度舍入。</li>
	 * <li>排名：按最终得分（没有时按得分）从高到低，同分同名次。</li>
	 * <li>淘汰：非淘汰环节（filterType 不是 01）设置了入围数量时名次在其后的、设置了入围分数（PARAM_FILTER_SCORE）时最终得分低于它的为不合格。</li>
	 * </ul>
	 */
	private static void aggregate(String tenderId, EvaluationStep step, TenderProjectRuleEntity rule, List<Supplier> supplierList) {
		TenderProjectRuleEntity projectRule = rule != null ? rule : JsonStore.of(TenderProjectRuleEntity.class).first(eq("tenderId", tenderId));
		// Scores are rounded to the rule's digit count, or to 2 when the tender has no rule.
		int scale = projectRule != null ? projectRule.getScoreRoundIntVal() : 2;
		BigDecimal warningRange = step.getEvaluationParamByKey("PARAM_WARNING_RANGE", BigDecimal.class);
		// The percentage becomes a fraction, so 20 becomes 0.2; a zero, negative or missing value
		// turns the warning filter off.
		if (warningRange != null && warningRange.compareTo(BigDecimal.ZERO) > 0) {
			warningRange = warningRange.divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_UP);
		} else {
			warningRange = null;
		}
		boolean byGroup = Boolean.TRUE.equals(step.getEvaluationParamByKey("PARAM_EVAL_BY_GROUP", Boolean.class));
		boolean useMin = Boolean.TRUE.equals(step.getEvaluationParamByKey("PARAM_IGNORE_OVER_WARNING_USE_MIN", Boolean.class, false));
		String summaryType = step.getSummaryType();

		Map<String, List<JsonObject>> bySupplier = new LinkedHashMap<String, List<JsonObject>>();
		// Results from every expert, COMMON_EXPERT included, are grouped by supplier.
		for (JsonObject row : RESULTS.rows(and(eq("tenderId", tenderId), eq("stepId", step.getId())))) {
			bySupplier.computeIfAbsent(str(row, "supplierId"), k -> new ArrayList<JsonObject>()).add(row);
		}
		List<String> supplierIds = supplierIds(tenderId, step, supplierList);

		List<JsonObject> out = new ArrayList<JsonObject>();
		for (String supplierId : supplierIds) {
			// A supplier with no results gets an empty list, so it passes the verdict and has no
			// scores and no rank.
			List<JsonObject> results = bySupplier.getOrDefault(supplierId, new ArrayList<JsonObject>());
			JsonObject row = supplierStepRow(tenderId, step.getId(), supplierId);
			row.addProperty("accessment", verdict(results, step.getPassType()));
			BigDecimal[] scores = scores(tenderId, step, supplierId, results, summaryType, byGroup, warningRange, useMin);
			if (scores != null) {
				JsonStore.set(row, "evaluationScore", round(scores[0], scale));
				// Both scores are rounded half-up to the scale; a missing final score stays null.
				JsonStore.set(row, "evaluationFinalScore", round(scores[1], scale));
			}
			out.add(row);
		}

		// 排名（同分同名次）
		List<JsonObject> ranked = new ArrayList<JsonObject>();
		for (JsonObject row : out) {
			if (rankScore(row) != null) {
				ranked.add(row);
			}
		}
		// Sorted in descending order by final score, or by score when there is no final score;
		// unscored rows get no sortNo.
		ranked.sort((a, b) -> rankScore(b).compareTo(rankScore(a)));
		for (int i = 0; i < ranked.size(); i++) {
			JsonObject row = ranked.get(i);
			// A tie copies the previous row's sortNo, so ranks skip after ties. Example: 90, 85,
			// 85, 80 give 1, 2, 2, 4.
			int sortNo = i > 0 && rankScore(row).compareTo(rankScore(ranked.get(i - 1))) == 0 ? JsonStore.num(ranked.get(i - 1), "sortNo", i + 1) : i + 1;
			row.addProperty("sortNo", sortNo);
		}

		// 入围数量、入围分数
		if (!"01".equals(step.getFilterType())) {
			// The finalist and filter-score cuts apply only to steps whose filterType is not 01.
			int finalist = step.getFinalistNumber() == null ? 0 : step.getFinalistNumber().intValue();
			Double filterScore = step.getEvaluationParamByKey("PARAM_FILTER_SCORE", Double.class, 0.0);
			for (JsonObject row : out) {
				// A finalist number takes precedence over the filter score, and unranked rows fall
				// after the cut and get 02.
				if (finalist > 0) {
					int sortNo = JsonStore.num(row, "sortNo", Integer.MAX_VALUE);
					if (sortNo > finalist) {
						row.addProperty("accessment", "02");
					}
				} else if (filterScore != null && filterScore > 0) {
					BigDecimal score = rankScore(row);
					// Example: with a filter score of 60, a supplier at 59.5 gets 02, and so does
					// one with no score.
					if (score == null || score.compareTo(BigDecimal.valueOf(filterScore)) < 0) {
						row.addProperty("accessment", "02");
					}
				}
			}
		}
		SUPPLIER_STEPS.replace(and(eq("tenderId", tenderId), eq("stepId", step.getId())), out);
	}

	/** 专家结论的汇总（见 aggregate） */
	private static String verdict(List<JsonObject> results, String passType) {
		int yes = 0;
		int no = 0;
		for (JsonObject row : results) {
			String accessment = str(row, "accessment");
			if ("01".equals(accessment)) {
				yes++;
			} else if ("02".equals(accessment)) {
				no++;
			}
		}
		// Majority (01): 2 votes against and 3 for pass, and a tie passes. Any other passType
		// fails on a single vote against. Values other than 01 and 02 are not counted.
		if ("01".equals(passType)) {
			return no > yes ? "02" : "01";
		}
		return no > 0 ? "02" : "01";
	}

	/** 投标人环节分数 [得分, 最终得分]（见 aggregate），没有得分时为 null */
	private static BigDecimal[] scores(String tenderId, EvaluationStep step, String supplierId, List<JsonObject> results, String summaryType, boolean byGroup,
			BigDecimal warningRange, boolean useMin) {
		List<JsonObject> scored = new ArrayList<JsonObject>();
		for (JsonObject row : results) {
			if (JsonStore.dec(row, "evaluationScore") != null) {
				scored.add(row);
			}
		}
		if (scored.isEmpty()) {
			return null;
		}
		int count = scored.size();
		// The warning filter applies only to summaryType 02, only when not grouped, and only with
		// at least two scored experts.
		if (!byGroup && count > 1 && warningRange != null && "02".equals(summaryType)) {
			BigDecimal[] base = ExpertEvaluationResultService.average(scored, false);
			List<JsonObject> kept = new ArrayList<JsonObject>();
			JsonObject lowest = null;
			for (JsonObject row : scored) {
				BigDecimal score = JsonStore.dec(row, "evaluationScore");
				BigDecimal deviation = BigDecimal.ZERO;
				if (base[0] != null && base[0].compareTo(BigDecimal.ZERO) != 0) {
					// The deviation is the relative distance from the plain average. Example: an
					// average of 80 and a score of 92 give 0.15, so with a range of 0.1 that score
					// is dropped. A zero average gives every score a deviation of 0.
					deviation = score.subtract(base[0]).divide(base[0], 10, RoundingMode.HALF_UP).abs();
				}
				// A score is kept only when strictly inside the range; a deviation equal to the
				// range drops it.
				if (deviation.compareTo(warningRange) < 0) {
					kept.add(row);
				}
				if (lowest == null || score.compareTo(JsonStore.dec(lowest, "evaluationScore")) < 0) {
					lowest = row;
				}
			}
			if (!kept.isEmpty()) {
				// If some scores are within the range, only those are averaged.
				return ExpertEvaluationResultService.average(kept, false);
			}
			// When every score is out of range, the lowest expert's scores are used if the option
			// is on; otherwise the unfiltered average is used.
			if (useMin && lowest != null) {
				return new BigDecimal[] { JsonStore.dec(lowest, "evaluationScore"), JsonStore.dec(lowest, "evaluationFinalScore") };
			}
			return base;
		}
		BigDecimal[] avg = null;
		if ("03".equals(summaryType)) {
			// Extremes are dropped when more than two experts scored the step overall; average
			// itself still drops nothing from a factor group with two or fewer rows.
			avg = ExpertEvaluationResultService.averageByFactor(tenderId, step.getId(), supplierId, count > 2);
		} else if ("05".equals(summaryType) || byGroup) {
			avg = ExpertEvaluationResultService.averageByFactor(tenderId, step.getId(), supplierId, false);
		}
		// Falls back to whole-score averaging when no leaf factor scores exist; type 01 drops the
		// extremes when more than two experts scored.
		if (avg == null) {
			avg = ExpertEvaluationResultService.average(scored, "01".equals(summaryType) && count > 2);
		}
		return avg;
	}

	private static BigDecimal rankScore(JsonObject row) {
		BigDecimal score = JsonStore.dec(row, "evaluationFinalScore");
		return score != null ? score : JsonStore.dec(row, "evaluationScore");
	}

	private static BigDecimal round(BigDecimal value, int scale) {
		// A negative scale is treated as 0.
		return value == null ? null : value.setScale(Math.max(scale, 0), RoundingMode.HALF_UP);
	}

	/**
	 * 刷新投标人的评标结果（SupplierEvaluationResult，每个开标成功的投标人一行）：结论（在已完成的淘汰环节中不合格为 02）、
	 * 评审得分（已完成的评分、定档、商务、信用环节汇总之和）、价格得分（已完成的价格评分环节之和）、排名（按两者之和）。
	 * 推荐环节（07）完成后其结果不再改动。
	 */
	private static void refreshSupplierResults(String tenderId) {
		List<EvaluationStep> steps = STEPS.list(and(eq("tenderId", tenderId), eq("stepStatus", "02")));
		for (EvaluationStep step : steps) {
			// Once any completed step is of type 07, the whole refresh is skipped, so the supplier
			// results no longer change.
			if ("07".equals(step.getStepType())) {
				return;
			}
		}
		Map<String, String> stepTypes = new HashMap<String, String>();
		for (EvaluationStep step : steps) {
			stepTypes.put(step.getId(), step.getStepType());
		}
		// Suppliers in failed get accessment 02 and are left out of the ranking.
		Set<String> failed = SupplierService.failedBefore(tenderId, Integer.MAX_VALUE);
		List<Supplier> suppliers = new SupplierService().getOpenBidSuccessSupplier(tenderId);
		Map<String, BigDecimal[]> totals = new LinkedHashMap<String, BigDecimal[]>();
		for (Supplier supplier : suppliers) {
			// t holds score, final score, price score and price final score, each null until a
			// summary adds to it.
			BigDecimal[] t = new BigDecimal[4];
			for (JsonObject row : SUPPLIER_STEPS.rows(and(eq("tenderId", tenderId), eq("supplierId", supplier.getId())))) {
				String type = stepTypes.get(str(row, "stepId"));
				// Summaries of steps that are not complete are skipped, since stepTypes holds only
				// completed steps.
				if (type == null) {
					continue;
				}
				// Price steps (06) go to slots 2 and 3, scoring step types go to slots 0 and 1,
				// and other types are not added.
				int offset = "06".equals(type) ? 2 : SCORE_STEP_TYPES.contains(type) ? 0 : -1;
				if (offset >= 0) {
					t[offset] = add(t[offset], JsonStore.dec(row, "evaluationScore"));
					t[offset + 1] = add(t[offset + 1], JsonStore.dec(row, "evaluationFinalScore"));
				}
			}
			totals.put(supplier.getId(), t);
		}
		List<String> ranked = new ArrayList<String>();
		for (Map.Entry<String, BigDecimal[]> e : totals.entrySet()) {
			if (!failed.contains(e.getKey()) && total(e.getValue()) != null) {
				ranked.add(e.getKey());
			}
		}
		// Sorted in descending order by total; tied suppliers share a rank and the next rank
		// skips, as in aggregate.
		ranked.sort((a, b) -> total(totals.get(b)).compareTo(total(totals.get(a))));
		Map<String, Integer> sortNos = new HashMap<String, Integer>();
		for (int i = 0; i < ranked.size(); i++) {
			boolean tie = i > 0 && total(totals.get(ranked.get(i))).compareTo(total(totals.get(ranked.get(i - 1)))) == 0;
			sortNos.put(ranked.get(i), tie ? sortNos.get(ranked.get(i - 1)) : i + 1);
		}
		for (Map.Entry<String, BigDecimal[]> e : totals.entrySet()) {
			BigDecimal[] t = e.getValue();
			JsonObject row = new JsonObject();
			row.addProperty("tenderId", tenderId);
			row.addProperty("supplierId", e.getKey());
			row.addProperty("accessment", failed.contains(e.getKey()) ? "02" : "01");
			JsonStore.set(row, "evaluationScore", t[0]);
			JsonStore.set(row, "evaluationFinalScore", t[1]);
			JsonStore.set(row, "priceScore", t[2]);
			JsonStore.set(row, "priceFinalScore", t[3]);
			// Failed or unscored suppliers get a null sortNo.
			JsonStore.set(row, "sortNo", sortNos.get(e.getKey()));
			SUPPLIER_RESULTS.upsert(row, new String[] { "accessment", "evaluationScore", "evaluationFinalScore", "priceScore", "priceFinalScore", "sortNo" },
					new String[] { "tenderId", "supplierId" });
		}
	}

	private static BigDecimal add(BigDecimal a, BigDecimal b) {
		return a == null ? b : b == null ? a : a.add(b);
	}

	/** 评审最终得分与价格最终得分之和（都没有时为 null） */
	private static BigDecimal total(BigDecimal[] t) {
		// Each half prefers the final score and falls back to the raw one. Example: a final score
		// of 70 and a price score of 25 give 95; with no price score the total is 70.
		BigDecimal score = t[1] != null ? t[1] : t[0];
		BigDecimal price = t[3] != null ? t[3] : t[2];
		return add(score, price);
	}
}
