/*
 * Decides which experts take part in an evaluation step, and which expert the logged-in user acts
 * as in that step. Expert rows are read from this class's JSON store in sortNo order, and each row
 * handed out passes through join, which attaches its AuthUser. The step list starts from all of
 * the project's experts, drops those who recused themselves, and then narrows the rest by the
 * step's roleType. The leader and project-manager cases go through getExpertLeader and
 * projectManager instead, and getEvaluationStepExpert uses the same two lookups.
 */
package com.gx.obe.web.service.expert;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.str;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonObject;
import com.gx.obe.components.core.Constants;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.evaluation.EvaluationStepExpertService;

/**
 * 评标专家（Expert.json：tenderId、userId、isLeader=1 组长、expertType、evalBidType=评审内容位掩码（1 商务、2 技术、8 报价）、
 * signType=01 签到/02 回避、signTime，按 sortNo 排序）。读出的专家带有用户（AuthUser.json）。
 * <p>
 * 环节的专家按环节的 roleType：00 全部专家，01 专家组长，02 项目经理，03 指定专家，04 评审内容与环节评审类型相符的专家，
 * 05 专家组（EvaluationGroup）中的专家；回避（signType 02）的专家不参加。
 */
public class ExpertService {

	/** 专家表 */
	public static final JsonStore<Expert> STORE = JsonStore.of(Expert.class);

	/**
	 * 当前登录用户在该环节中作为哪位专家操作：组长环节为组长，项目经理环节为项目经理，
	 * 其他为当前用户在项目中的专家；当前用户不是专家时为代表当前用户的专家（不为 null）。
	 */
	public Expert getEvaluationStepExpert(String tenderId, EvaluationStep evaluationStep) {
		// A null step gives a null roleType, which skips both role branches and falls through to
		// the user's own expert.
		String roleType = evaluationStep == null ? null : evaluationStep.getRoleType();
		if ("01".equals(roleType)) {
			Expert leader = getExpertLeader(tenderId);
			if (leader != null) {
				return leader;
			}
		} else if ("02".equals(roleType)) {
			Expert manager = projectManager(tenderId);
			if (manager != null) {
				return manager;
			}
		}
		// This is reached for other role types, and also when the leader or manager lookup finds
		// nobody.
		AuthUser user = Constants.USER;
		Expert own = user == null ? null : getExpert(tenderId, user.getId());
		if (own != null) {
			return own;
		}
		// This expert is built in memory only and uses the user id as its id. Because of it, the
		// result is never null and getUser() on it is never null either.
		Expert expert = new Expert();
		expert.setTenderId(tenderId);
		if (user != null) {
			expert.setId(user.getId());
			expert.setUserId(user.getId());
			expert.setUserName(user.getUserName());
			expert.setUser(user);
		} else {
			expert.setUser(new AuthUser());
		}
		return expert;
	}

	/** 环节的专家（按 roleType），带用户 */
	public List<Expert> getEvaluationStepExpertList(String tenderId, EvaluationStep evaluationStep) {
		return JsonStore.tx(() -> {
			String roleType = evaluationStep == null ? null : evaluationStep.getRoleType();
			List<Expert> all = getExpertListByTenderId(tenderId);
			// Only the branches that read this list see the recusal filter. The leader and manager
			// branches look their expert up again without checking signType.
			all.removeIf(expert -> "02".equals(expert.getSignType()));
			List<Expert> result = new ArrayList<Expert>();
			if ("01".equals(roleType)) {
				Expert leader = getExpertLeader(tenderId);
				if (leader != null) {
					result.add(leader);
				}
			} else if ("02".equals(roleType)) {
				Expert manager = projectManager(tenderId);
				if (manager != null) {
					result.add(manager);
				}
			} else if ("03".equals(roleType)) {
				// The result keeps the experts' sortNo order, not the order of the designated ids.
				List<String> userIds = EvaluationStepExpertService.designatedUserIds(tenderId, evaluationStep.getId());
				for (Expert expert : all) {
					if (userIds.contains(expert.getUserId())) {
						result.add(expert);
					}
				}
			} else if ("04".equals(roleType)) {
				// Example: step type 00 gives mask 3. An expert with mask 2 passes because 2 & 3 =
				// 2, and one with mask 8 fails because 8 & 3 = 0. A zero mask on either side lets
				// the expert in.
				int stepMask = stepMask(evaluationStep.getEvalBidType());
				for (Expert expert : all) {
					int mask = expert.getEvalBidTypeNotNull();
					if (stepMask == 0 || mask == 0 || (mask & stepMask) != 0) {
						result.add(expert);
					}
				}
			} else if ("05".equals(roleType)) {
				// Group rows may repeat a user, and the set keeps each id once. A step with no
				// group rows lets every non-recused expert in.
				Set<String> userIds = new LinkedHashSet<String>();
				for (JsonObject group : JsonStore.raw("EvaluationGroup").rows(and(eq("tenderId", tenderId), eq("stepId", evaluationStep.getId())))) {
					userIds.add(str(group, "userId"));
				}
				for (Expert expert : all) {
					if (userIds.isEmpty() || userIds.contains(expert.getUserId())) {
						result.add(expert);
					}
				}
			} else {
				result.addAll(all);
			}
			return result;
		});
	}

	/** 环节的专家用户，顺序同专家 */
	public List<AuthUser> getEvaluationStepUserList(String tenderId, EvaluationStep evaluationStep) {
		List<AuthUser> users = new ArrayList<AuthUser>();
		for (Expert expert : getEvaluationStepExpertList(tenderId, evaluationStep)) {
			users.add(expert.getUser());
		}
		return users;
	}

	/** 环节的专家人数 */
	public int getEvaluationStepExpertCount(String tenderId, EvaluationStep evaluationStep) {
		return getEvaluationStepExpertList(tenderId, evaluationStep).size();
	}

	/** 专家组长（isLeader 为 1），没有时为 null */
	public Expert getExpertLeader(String tenderId) {
		// If several rows are marked as leader, the first in sortNo order is returned.
		return first(and(eq("tenderId", tenderId), row -> "1".equals(str(row, "isLeader"))));
	}

	/** 用户在项目中的专家，没有时为 null */
	public Expert getExpert(String tenderId, String userId) {
		if (userId == null) {
			return null;
		}
		return first(and(eq("tenderId", tenderId), eq("userId", userId)));
	}

	/**
	 * 项目的专家（expertType 不为 null 时只取该类型），带用户。"03" 为全部专家（含回避的）：签到结果与预评审的姓名表以此取项目的全部专家
	 */
	public List<Expert> getExpertList(String tenderId, String expertType) {
		// 03 becomes null, so it selects the same rows as no type. Recused experts stay in the
		// list because this method never looks at signType.
		String type = "03".equals(expertType) ? null : expertType;
		return join(STORE.list(and(eq("tenderId", tenderId), JsonStore.opt("expertType", type)), JsonStore.byNum("sortNo")));
	}

	/** 项目的全部专家，带用户 */
	public List<Expert> getExpertListByTenderId(String tenderId) {
		return getExpertList(tenderId, null);
	}

	/** 按 id 取专家，没有时为 null */
	public Expert getById(String expertId) {
		return first(eq("id", expertId));
	}

	/**
	 * Shared single-row lookup: it returns the first row in sortNo order that matches the
	 * predicate, with its user attached.
	 */
	private static Expert first(java.util.function.Predicate<JsonObject> where) {
		Expert expert = STORE.first(where, JsonStore.byNum("sortNo"));
		if (expert != null) {
			join(java.util.Collections.singletonList(expert));
		}
		return expert;
	}

	/** 项目经理（项目的 userId）作为专家：项目中有其专家行时用该行，否则为代表项目经理的专家 */
	private Expert projectManager(String tenderId) {
		TenderProjectEntity tender = tenderId == null ? null : JsonStore.of(TenderProjectEntity.class).get(tenderId);
		if (tender == null || tender.getUserId() == null) {
			return null;
		}
		// A project manager who also has an expert row in the project gets that row, with its real
		// expert id.
		Expert expert = getExpert(tenderId, tender.getUserId());
		if (expert == null) {
			// This expert is not stored, and its id is the manager's user id.
			expert = new Expert();
			expert.setId(tender.getUserId());
			expert.setTenderId(tenderId);
			expert.setUserId(tender.getUserId());
			join(java.util.Collections.singletonList(expert));
		}
		return expert;
	}

	/** 给专家填上用户；用户表中没有时为只有 id 和姓名的用户 */
	static List<Expert> join(List<Expert> experts) {
		// Fills in each expert in place and returns the same list, with one user lookup per
		// expert.
		JsonStore<AuthUser> users = JsonStore.of(AuthUser.class);
		for (Expert expert : experts) {
			AuthUser user = users.get(expert.getUserId());
			if (user == null) {
				user = new AuthUser();
				user.setId(expert.getUserId());
				user.setUserName(expert.getUserName());
			}
			expert.setUser(user);
		}
		return experts;
	}

	/** 环节评审类型 → 专家评审内容位：00 商务与技术，01 商务，02 技术，03 报价 */
	private static int stepMask(String evalBidType) {
		// 00 is the union of business bit 1 and technical bit 2. Any other code, null included,
		// gives 0, which the 04 branch treats as no restriction.
		if ("00".equals(evalBidType)) {
			return 3;
		} else if ("01".equals(evalBidType)) {
			return 1;
		} else if ("02".equals(evalBidType)) {
			return 2;
		} else if ("03".equals(evalBidType)) {
			return 8;
		}
		return 0;
	}
}
