/*
 * Reads evaluation factors as trees. Each public tree query narrows rows with a predicate and then
 * calls tree(). tree() sorts by sortNo, links parents and children, can prune leaves through an
 * allowed predicate, and assigns levels starting at 1. Step queries take factor ids from
 * EvaluationStepFactorService, and expert queries add a filter built from evaluation groups or
 * from the expert's bit mask. Flat queries pass the tree through flatten to get a pre-order list.
 */
package com.gx.obe.web.service.evaluation;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.str;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import com.google.gson.JsonObject;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.service.JsonStore;

/**
 * 评审因素（EvaluationFactor.json：tenderId、parentId=上级因素、factorCode、factorName、factorType、evalBidType…，
 * 按 sortNo 排序）。读出的树中填好 parentFactor、childFactorList（没有下级时为空列表）与 level。
 */
public class EvaluationFactorService {

	static final JsonStore<EvaluationFactor> STORE = JsonStore.of(EvaluationFactor.class);

	/** 投标总价报价项的编码 */
	private static final String TOTAL_CODE = "BID_PRICE_TOTAL_CODE";

	/** 环节的评审因素树（一级因素，下级在 childFactorList 中） */
	public List<EvaluationFactor> getEvaluationStepFactorTreeList(String tenderId, EvaluationStep evaluationStep) {
		if (evaluationStep == null || evaluationStep.getId() == null) {
			return new ArrayList<EvaluationFactor>();
		}
		// The step's linked factor ids form the membership set, and a factor whose parent is not
		// linked becomes a top.
		Set<String> ids = new HashSet<String>(EvaluationStepFactorService.factorIds(evaluationStep.getId()));
		return tree(and(eq("tenderId", tenderId), row -> ids.contains(str(row, "id"))), null);
	}

	/**
	 * 专家在环节中要评的因素树：按商务/技术专家评审（roleType 04）时取专家评审类型内的因素，
	 * 按专家组评审时取专家所在组的评审类型的因素；其他情况为全部因素。
	 */
	public List<EvaluationFactor> getExpertEvaluationStepFactorTreeList(String tenderId, EvaluationStep evaluationStep, String userId) {
		if (evaluationStep == null || evaluationStep.getId() == null) {
			return new ArrayList<EvaluationFactor>();
		}
		Set<String> ids = new HashSet<String>(EvaluationStepFactorService.factorIds(evaluationStep.getId()));
		Predicate<JsonObject> allowed = null;
		// Group mode applies when roleType is "05" or the step's PARAM_EVAL_BY_GROUP parameter is
		// true, and it takes precedence over the "04" mask branch.
		boolean byGroup = "05".equals(evaluationStep.getRoleType()) || Boolean.TRUE.equals(evaluationStep.getEvaluationParamByKey("PARAM_EVAL_BY_GROUP", Boolean.class));
		if (byGroup) {
			List<JsonObject> groups = EvaluationGroupService.STORE.rows(and(eq("tenderId", tenderId), eq("stepId", evaluationStep.getId())));
			// With no group rows for the step, allowed stays null and the expert sees every factor
			// of the step.
			if (!groups.isEmpty()) {
				Set<String> types = new HashSet<String>();
				for (JsonObject group : groups) {
					// Only the expert's own group rows contribute evalBidType values; if none
					// match, only factors with no type or with type "00" remain.
					if (userId != null && userId.equals(str(group, "userId"))) {
						types.add(str(group, "evalBidType"));
					}
				}
				allowed = row -> str(row, "evalBidType") == null || "00".equals(str(row, "evalBidType")) || types.contains(str(row, "evalBidType"));
			}
		} else if ("04".equals(evaluationStep.getRoleType())) {
			Expert expert = JsonStore.of(Expert.class).first(and(eq("tenderId", tenderId), eq("userId", userId)));
			// A missing expert or a zero mask leaves allowed null, so every factor is shown.
			int mask = expert == null ? 0 : expert.getEvalBidTypeNotNull();
			if (mask != 0) {
				allowed = row -> {
					// Example: mask 3 (bits 1 and 2) keeps "01" and "02" factors, drops "03"
					// factors (bit 8), and keeps untyped factors because their bit is 0.
					int bit = bitOf(str(row, "evalBidType"));
					return bit == 0 || (mask & bit) != 0;
				};
			}
		}
		return tree(and(eq("tenderId", tenderId), row -> ids.contains(str(row, "id"))), allowed);
	}

	/** 可供该环节选用的某类一级因素（带全部下级）：未被项目中其他环节选用的 */
	public List<EvaluationFactor> getFactorListOfEvaluationStep(String tenderId, String factorType, String stepId) {
		Set<String> usedElsewhere = new HashSet<String>();
		// Link rows of any other step mark their factors as taken; with a null stepId, every link
		// row counts.
		for (JsonObject link : EvaluationStepService.STEP_FACTORS.rows(eq("tenderId", tenderId))) {
			if (stepId == null || !stepId.equals(str(link, "stepId"))) {
				usedElsewhere.add(str(link, "factorId"));
			}
		}
		List<EvaluationFactor> tops = tree(eq("tenderId", tenderId), null);
		// Only tops are tested: a top is removed when its type differs from a non-null factorType
		// or its id is taken elsewhere, while the children of kept tops all stay.
		tops.removeIf(top -> factorType != null && !factorType.equals(top.getFactorType()) || usedElsewhere.contains(top.getId()));
		return tops;
	}

	/** 项目某类的全部因素（平铺，带上下级引用） */
	public List<EvaluationFactor> getAllEvaluationFactorList(String tenderId, String factorType) {
		// Type filtering runs after flattening, so a child of another type is dropped while its
		// parent stays, and parentFactor links may point at removed factors.
		List<EvaluationFactor> all = flatten(tree(eq("tenderId", tenderId), null));
		all.removeIf(f -> factorType != null && !factorType.equals(f.getFactorType()));
		return all;
	}

	/** 项目全部因素（平铺，带上下级引用） */
	public List<EvaluationFactor> getFactorListByTenderId(String tenderId) {
		return flatten(tree(eq("tenderId", tenderId), null));
	}

	/** 按编码取因素，没有时为 null */
	public EvaluationFactor getFactorByFactorCode(String tenderId, String factorCode) {
		return STORE.first(and(eq("tenderId", tenderId), eq("factorCode", factorCode)));
	}

	/** 按 id 取因素，没有时为 null */
	public EvaluationFactor findById(String factorId) {
		return STORE.get(factorId);
	}

	/** 某类型（factorType）的因素，没有时为 null */
	public EvaluationFactor getBillFactoryByType(String tenderId, String factorType) {
		// When several factors match, the one with the lowest sortNo is returned.
		return STORE.first(and(eq("tenderId", tenderId), eq("factorType", factorType)), JsonStore.byNum("sortNo"));
	}

	/** 项目（stepId 不为 null 时为该环节）是否有投标总价因素 */
	public boolean hasTotalBidPriceFactor(String tenderId, String stepId) {
		// A null stepId leaves ids null, which the predicate treats as no step restriction.
		Set<String> ids = stepId == null ? null : new HashSet<String>(EvaluationStepFactorService.factorIds(stepId));
		return STORE.count(and(eq("tenderId", tenderId), eq("bidPriceCode", TOTAL_CODE), row -> ids == null || ids.contains(str(row, "id")))) > 0;
	}

	/** 只更新指定属性 */
	public void updateAssignProperty(EvaluationFactor evaluationFactor, String[] props) {
		STORE.update(evaluationFactor, props);
	}

	/**
	 * 满足条件的因素组成的树。allowed 不为 null 时只保留满足它的末级因素及其上级。
	 */
	static List<EvaluationFactor> tree(Predicate<JsonObject> where, Predicate<JsonObject> allowed) {
		// Rows are sorted by numeric sortNo first, and LinkedHashMap order then keeps both tops
		// and children in that order.
		List<JsonObject> rows = STORE.rows(where, JsonStore.byNum("sortNo"));
		Map<String, EvaluationFactor> byId = new LinkedHashMap<String, EvaluationFactor>();
		Map<String, String> parentOf = new LinkedHashMap<String, String>();
		Map<String, JsonObject> rowOf = new LinkedHashMap<String, JsonObject>();
		for (JsonObject row : rows) {
			EvaluationFactor factor = STORE.toEntity(row);
			if (factor != null) {
				// Every factor starts with an empty child list, so leaves report an empty list
				// rather than null.
				factor.setChildFactorList(new ArrayList<EvaluationFactor>());
				byId.put(factor.getId(), factor);
				parentOf.put(factor.getId(), str(row, "parentId"));
				rowOf.put(factor.getId(), row);
			}
		}
		List<EvaluationFactor> tops = new ArrayList<EvaluationFactor>();
		for (EvaluationFactor factor : byId.values()) {
			// A missing or filtered-out parent makes the factor a top, and the identity check also
			// treats a row that names itself as parent as a top.
			EvaluationFactor parent = byId.get(parentOf.get(factor.getId()));
			if (parent != null && parent != factor) {
				factor.setParentFactor(parent);
				parent.getChildFactorList().add(factor);
			} else {
				tops.add(factor);
			}
		}
		if (allowed != null) {
			// Pruning runs after linking, so allowed is tested only on leaves; a top left with no
			// surviving leaves is removed.
			tops.removeIf(top -> !keep(top, allowed, rowOf));
		}
		for (EvaluationFactor top : tops) {
			// Levels are assigned only after pruning, starting at 1 for each top.
			setLevel(top, 1);
		}
		return tops;
	}

	/** 按 allowed 裁剪子树，返回该因素是否保留 */
	private static boolean keep(EvaluationFactor factor, Predicate<JsonObject> allowed, Map<String, JsonObject> rowOf) {
		// Leaves are tested against their raw row, and a parent survives only if at least one
		// child survives its own pruning. Example: parent P with allowed leaf A and rejected leaf
		// B keeps P with only A.
		List<EvaluationFactor> children = factor.getChildFactorList();
		if (children == null || children.isEmpty()) {
			return allowed.test(rowOf.get(factor.getId()));
		}
		children.removeIf(child -> !keep(child, allowed, rowOf));
		return !children.isEmpty();
	}

	private static void setLevel(EvaluationFactor factor, int level) {
		// A level already present on the entity is kept and serves as the base for its children;
		// only missing levels are filled in.
		if (factor.getLevel() == null) {
			factor.setLevel(level);
		}
		if (factor.getChildFactorList() != null) {
			for (EvaluationFactor child : factor.getChildFactorList()) {
				setLevel(child, factor.getLevel() + 1);
			}
		}
	}

	/** 树 → 先序平铺 */
	static List<EvaluationFactor> flatten(List<EvaluationFactor> tops) {
		// Parents come before their children, and siblings keep their tree order.
		List<EvaluationFactor> all = new ArrayList<EvaluationFactor>();
		for (EvaluationFactor top : tops) {
			all.add(top);
			if (top.getChildFactorList() != null) {
				all.addAll(flatten(top.getChildFactorList()));
			}
		}
		return all;
	}

	/** 因素评审类型 → 专家评审类型位：01 商务 1，02 技术 2，03 报价 8；00 或空为 0（不限） */
	static int bitOf(String evalBidType) {
		// Any code other than these three, including "00" and null, returns 0, which the expert
		// filter accepts under every mask.
		if ("01".equals(evalBidType)) {
			return 1;
		} else if ("02".equals(evalBidType)) {
			return 2;
		} else if ("03".equals(evalBidType)) {
			return 8;
		}
		return 0;
	}

	/** 有下级因素的因素 id（汇总按因素计算时只算末级因素） */
	public static Set<String> parentFactorIds(String tenderId) {
		Set<String> ids = new HashSet<String>();
		// An id is collected when any row of the project names it as parentId, regardless of any
		// other filter.
		for (JsonObject row : STORE.rows(eq("tenderId", tenderId))) {
			if (str(row, "parentId") != null) {
				ids.add(str(row, "parentId"));
			}
		}
		return ids;
	}
}
