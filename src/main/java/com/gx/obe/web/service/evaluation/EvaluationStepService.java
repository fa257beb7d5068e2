/*
 * Manages a tender's evaluation steps and two link tables, step-to-factor and step-to-expert,
 * through static stores shared with the other services in this package. insert and every save
 * method go through prepare, which places a new step after the current highest sortNo and defaults
 * its status. The combined saves run inside JsonStore.tx, so the step row, its links and the
 * related data change together. saveEvaluationStepAndFactors widens the checked factors to include
 * their ancestors, marks weighted top factors on the links, and then copies the top weights down
 * to factors that lack a final weight. The typed save variants fill stepType only when the caller
 * left it null.
 */
package com.gx.obe.web.service.evaluation;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.str;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.BaseDictionaryValueService;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.TenderProjectService;

/**
 * 评审环节（EvaluationStep.json，按 tenderId，sortNo 排序）。环节的评审因素记在关联表 EvaluationStepFactor.json
 * （tenderId、stepId、factorId、weighted），指定专家记在 EvaluationStepExpert.json（tenderId、stepId、userId）。
 */
public class EvaluationStepService {

	/** 环节表 */
	public static final JsonStore<EvaluationStep> STORE = JsonStore.of(EvaluationStep.class);

	/** 环节 ↔ 评审因素 */
	static final JsonStore<JsonObject> STEP_FACTORS = JsonStore.raw("EvaluationStepFactor");

	/** 环节 ↔ 指定专家 */
	static final JsonStore<JsonObject> STEP_EXPERTS = JsonStore.raw("EvaluationStepExpert");

	/** 项目全部环节，按 sortNo */
	public List<EvaluationStep> getEvaluationStepList(String tenderId) {
		return STORE.list(eq("tenderId", tenderId), JsonStore.byNum("sortNo"));
	}

	/** 某类型的环节，按 sortNo */
	public List<EvaluationStep> getEvaluationStepListByType(String tenderId, String stepType) {
		return STORE.list(and(eq("tenderId", tenderId), eq("stepType", stepType)), JsonStore.byNum("sortNo"));
	}

	/** 最大 sortNo，没有环节时为 0 */
	public int getMaxEvaluationStepSortNo(String tenderId) {
		int max = 0;
		for (JsonObject row : STORE.rows(eq("tenderId", tenderId))) {
			max = Math.max(max, JsonStore.num(row, "sortNo", 0));
		}
		return max;
	}

	/** sortNo 之前尚未完成（状态不是 02）的环节，按 sortNo */
	public List<EvaluationStep> getNotComplateStepList(String tenderId, int sortNo) {
		// Rows with no sortNo count as 0, so they are included for any positive sortNo; a null
		// stepStatus is treated as not complete.
		return STORE.list(and(eq("tenderId", tenderId), row -> JsonStore.num(row, "sortNo", 0) < sortNo, row -> !"02".equals(str(row, "stepStatus"))),
				JsonStore.byNum("sortNo"));
	}

	/** sortNo 之前尚未完成的淘汰环节（filterType 01），按 sortNo */
	public List<EvaluationStep> getNotComplateFilterStepList(String tenderId, int sortNo) {
		List<EvaluationStep> list = getNotComplateStepList(tenderId, sortNo);
		// The filterType check runs on the returned list, so steps whose filterType is null are
		// removed as well.
		list.removeIf(step -> !"01".equals(step.getFilterType()));
		return list;
	}

	/** 环节是否已开始评审（有专家进入或环节状态为 01/02） */
	public boolean isInEvaluationStep(String tenderId, String stepId) {
		EvaluationStep step = STORE.get(stepId);
		// A step already marked 01 or 02 counts as started regardless of expert progress;
		// otherwise the expert progress rows decide.
		if (step != null && ("01".equals(step.getStepStatus()) || "02".equals(step.getStepStatus()))) {
			return true;
		}
		// Any expert progress row whose status is set and is not 00, for example 01 or 02, counts
		// as an expert having entered the step.
		return JsonStore.raw("ExpertEvaluationStep").count(and(eq("tenderId", tenderId), eq("stepId", stepId),
				row -> str(row, "stepStatus") != null && !"00".equals(str(row, "stepStatus")))) > 0;
	}

	/** 项目中是否有其他环节（id 不是 stepId）叫这个名称 */
	public boolean valEvaluationStepNameExist(String tenderId, String stepId, String stepName) {
		String name = stepName == null ? null : stepName.trim();
		// Both sides are trimmed, so " A " matches "A". The row whose id is stepId is excluded so
		// an existing step can keep its own name, and a null stepName never matches.
		return STORE.count(and(eq("tenderId", tenderId), row -> stepId == null || !stepId.equals(str(row, "id")),
				row -> name != null && str(row, "stepName") != null && name.equals(str(row, "stepName").trim()))) > 0;
	}

	/** 新增环节 */
	public boolean insert(EvaluationStep evaluationStep) {
		if (evaluationStep == null) {
			return false;
		}
		// Returns true when the insert call yields a non-null row.
		return STORE.insert(prepare(evaluationStep)) != null;
	}

	/** 只更新指定属性 */
	public boolean updateAssignProperty(EvaluationStep evaluationStep, String[] props) {
		return STORE.update(evaluationStep, props);
	}

	/** 新增或更新环节，返回保存后的环节 */
	public EvaluationStep saveEvaluationStep(EvaluationStep evaluationStep) {
		if (evaluationStep == null) {
			return null;
		}
		return STORE.save(prepare(evaluationStep));
	}

	/**
	 * 保存环节及其评审因素（checked 含父级因素）。weightedTopFactorIds 为带权重的一级因素：
	 * 其下因素没有最终权重时取该一级因素的权重。expertUserIds 不为 null 时替换指定专家。
	 */
	public EvaluationStep saveEvaluationStepAndFactors(EvaluationStep evaluationStep, List<EvaluationFactor> checkedFactorList,
			List<String> weightedTopFactorIds, List<String> expertUserIds) {
		if (evaluationStep == null) {
			return null;
		}
		return JsonStore.tx(() -> {
			// The step is saved first so that its id and tenderId exist before the link rows
			// reference them.
			EvaluationStep saved = STORE.save(prepare(evaluationStep));
			Set<String> factorIds = new LinkedHashSet<String>();
			if (checkedFactorList != null) {
				for (EvaluationFactor factor : checkedFactorList) {
					// Walks from each checked factor up its parent chain until the parent is null
					// or has no id; the LinkedHashSet keeps each id once. Example: checking leaves
					// A1 and A2 under A adds A1, A, A2.
					for (EvaluationFactor f = factor; f != null && f.getId() != null; f = f.getParentFactor()) {
						factorIds.add(f.getId());
					}
				}
			}
			// Copying into a set makes the per-factor membership test cheap and treats a null list
			// as no weighted factors.
			Set<String> weighted = weightedTopFactorIds == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(weightedTopFactorIds);
			List<JsonObject> links = new ArrayList<JsonObject>();
			for (String factorId : factorIds) {
				JsonObject link = new JsonObject();
				link.addProperty("tenderId", saved.getTenderId());
				link.addProperty("stepId", saved.getId());
				link.addProperty("factorId", factorId);
				if (weighted.contains(factorId)) {
					link.addProperty("weighted", true);
				}
				links.add(link);
			}
			// The new links are passed to STEP_FACTORS.replace under this step's stepId filter, so
			// the step's links are rebuilt from factorIds on each save.
			STEP_FACTORS.replace(eq("stepId", saved.getId()), links);
			// Weights are copied after the links are written, and only for the weighted top
			// factors passed in.
			applyTopWeights(saved.getTenderId(), weighted);
			// A null expertUserIds does not keep the current experts: for any step whose roleType
			// is not 03, saveExperts deletes its designated experts.
			saveExperts(saved, expertUserIds);
			return saved;
		});
	}

	/** 保存清标环节（类型 03）、指定专家与项目选用的清标检查项 */
	public EvaluationStep saveCleanTenderEvaluationStep(EvaluationStep evaluationStep, List<String> expertUserIds, List<String> dictValueIds) {
		return saveWithItems(evaluationStep, "03", expertUserIds, "CLEAN_TENDER", dictValueIds);
	}

	/** 保存特征码检查环节（类型 02）、指定专家与项目选用的特征码检查项 */
	public EvaluationStep saveFeatureEvaluationStep(EvaluationStep evaluationStep, List<String> expertUserIds, List<String> dictValueIds) {
		return saveWithItems(evaluationStep, "02", expertUserIds, "FEATURE", dictValueIds);
	}

	/** 保存天眼查环节（类型 22）与指定专家 */
	public EvaluationStep saveTianYanEvaluationStep(EvaluationStep evaluationStep, List<String> expertUserIds) {
		return saveWithItems(evaluationStep, "22", expertUserIds, null, null);
	}

	/** 保存专家签到环节（类型 01） */
	public EvaluationStep saveSignEvaluationStep(EvaluationStep evaluationStep) {
		return saveWithItems(evaluationStep, "01", null, null, null);
	}

	/** 保存废标投票环节（类型 14） */
	public EvaluationStep saveWasteBidStep(TenderProjectEntity tenderProject, EvaluationStep evaluationStep) {
		if (evaluationStep == null) {
			return null;
		}
		if (evaluationStep.getTenderId() == null && tenderProject != null) {
			evaluationStep.setTenderId(tenderProject.getId());
		}
		if (tenderProject != null && tenderProject.getId() != null) {
			// 废标理由记在项目上（effectiveMemo），废标评审视图从项目读出
			new TenderProjectService().updateAssignProperty(tenderProject, new String[] { "effectiveMemo" });
		}
		return saveWithItems(evaluationStep, "14", null, null, null);
	}

	private EvaluationStep saveWithItems(EvaluationStep evaluationStep, String stepType, List<String> expertUserIds, String itemKind, List<String> dictValueIds) {
		if (evaluationStep == null) {
			return null;
		}
		return JsonStore.tx(() -> {
			// The caller's stepType wins; the fixed type is only a default for a step that has
			// none.
			if (evaluationStep.getStepType() == null) {
				evaluationStep.setStepType(stepType);
			}
			EvaluationStep saved = STORE.save(prepare(evaluationStep));
			saveExperts(saved, expertUserIds);
			if (itemKind != null) {
				// The chosen items are saved per tender and item kind, not per step.
				BaseDictionaryValueService.saveChosen(saved.getTenderId(), itemKind, dictValueIds);
			}
			return saved;
		});
	}

	/** 新环节的默认值：排在最后，状态 00 */
	private EvaluationStep prepare(EvaluationStep step) {
		// A sortNo is assigned only to a step that has a tenderId, has no positive sortNo, and is
		// new (no id, or an id not yet stored). Example: with steps numbered 1 to 4, the new step
		// gets 5. An existing step keeps a sortNo of 0.
		if (step.getSortNo() <= 0 && step.getTenderId() != null && (step.getId() == null || STORE.get(step.getId()) == null)) {
			step.setSortNo(getMaxEvaluationStepSortNo(step.getTenderId()) + 1);
		}
		if (step.getStepStatus() == null) {
			step.setStepStatus("00");
		}
		return step;
	}

	/** 替换指定专家；expertUserIds 为 null 时，非指定专家（03）的环节清除原有的指定专家 */
	private static void saveExperts(EvaluationStep step, List<String> expertUserIds) {
		if (expertUserIds == null) {
			// Steps whose roleType is 03 keep their designated experts when null is passed; all
			// other steps lose them.
			if (!"03".equals(step.getRoleType())) {
				STEP_EXPERTS.delete(eq("stepId", step.getId()));
			}
			return;
		}
		List<JsonObject> links = new ArrayList<JsonObject>();
		// Duplicate user ids in the input produce a single link each, in first-seen order.
		for (String userId : new LinkedHashSet<String>(expertUserIds)) {
			JsonObject link = new JsonObject();
			link.addProperty("tenderId", step.getTenderId());
			link.addProperty("stepId", step.getId());
			link.addProperty("userId", userId);
			links.add(link);
		}
		STEP_EXPERTS.replace(eq("stepId", step.getId()), links);
	}

	/** 带权重的一级因素：其下没有最终权重的因素取一级因素的权重，一级因素自身也一样 */
	private static void applyTopWeights(String tenderId, Set<String> weightedTopIds) {
		if (weightedTopIds.isEmpty()) {
			return;
		}
		// Every factor of the tender is loaded into a map by id so parent chains can be walked
		// without further queries.
		JsonStore<JsonObject> factors = JsonStore.raw("EvaluationFactor");
		Map<String, JsonObject> byId = new HashMap<String, JsonObject>();
		for (JsonObject row : factors.rows(eq("tenderId", tenderId))) {
			byId.put(str(row, "id"), row);
		}
		Map<String, BigDecimal> finalWeights = new HashMap<String, BigDecimal>();
		for (JsonObject row : byId.values()) {
			// A factor that already has a final weight is never overwritten.
			if (JsonStore.dec(row, "factorFinalWeight") != null) {
				continue;
			}
			// 向上找到带权重的一级因素
			for (JsonObject f = row; f != null; f = byId.get(str(f, "parentId"))) {
				if (weightedTopIds.contains(str(f, "id")) && JsonStore.dec(f, "factorWeight") != null) {
					finalWeights.put(str(row, "id"), JsonStore.dec(f, "factorWeight"));
					break;
				}
				// A factor whose parentId equals its own id would lead back to itself, so the walk
				// stops there.
				if (str(f, "parentId") != null && str(f, "parentId").equals(str(f, "id"))) {
					break;
				}
			}
		}
		if (!finalWeights.isEmpty()) {
			// Only the rows collected in finalWeights are changed, in one modify pass over the
			// factor store.
			factors.modify(row -> finalWeights.containsKey(str(row, "id")), row -> JsonStore.set(row, "factorFinalWeight", finalWeights.get(str(row, "id"))));
		}
	}
}
