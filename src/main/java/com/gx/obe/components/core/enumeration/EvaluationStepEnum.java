/*
 * Lists step types with code, display name and icon path, and offers lookups from a code string
 * that tolerate unknown and null codes. Lookup is a linear scan over values(), so the first
 * constant with a matching code wins; codes "19" and "20" have no constant and fall to the
 * fallbacks.
 */
package com.gx.obe.components.core.enumeration;

/**
 * 评审环节类型（EvaluationStep.stepType）：编码、名称和图标（插件 com.gx.obe.common.icons 中的路径）
 */
public enum EvaluationStepEnum {

	EXPERT_SIGN("01", "专家签到", "sign.png"),
	FEATURE_CODE_CHECK("02", "特征码检查", "feature_code.png"),
	CLEAN_TENDER("03", "清标", "clean_tender.png"),
	COMPLIANCE("04", "符合性评审", "compliance.png"),
	SCORE("05", "详细评审", "score.png"),
	PRICE_SCORE("06", "价格评审", "price.png"),
	RECOMMEND("07", "推荐中标候选人", "recommend.png"),
	LIMIT_PRICE("08", "限价评审", "limit_price.png"),
	RECOMMEND_RANK("09", "推荐排名", "recommend_rank.png"),
	VETO_BID("10", "否决投标", "veto.png"),
	BUSINESS("11", "商务评审", "business.png"),
	CREDIT("12", "信用评审", "credit.png"),
	MULTI_ROUNDS_PRICE("13", "多轮报价", "multi_price.png"),
	WASTE_BID("14", "废标", "waste_bid.png"),
	TOTAL_PRICE("15", "总价评审", "total_price.png"),
	PRE_EVALUATION("16", "预评审", "pre_evaluation.png"),
	EDIT_PRICE("17", "价格修正", "edit_price.png"),
	BUSINESS_VETO("18", "商务否决", "business_veto.png"),
	SCORE_BY_GROUP("21", "定档评审", "score_group.png"),
	TIANYAN_CHECK("22", "天眼查评审", "tianyan.png");

	/** 图标所在目录 */
	public static final String ICON_FOLDER = "icons/evaluaton_step/";
	/** 未知类型的图标 */
	public static final String DEFAULT_ICON = ICON_FOLDER + "default.png";

	private final String code;
	private final String name;
	private final String icon;

	private EvaluationStepEnum(String code, String name, String iconFile) {
		this.code = code;
		this.name = name;
		// The stored icon already includes ICON_FOLDER, so getEvaluationStepIco returns a full
		// relative path such as icons/evaluaton_step/score.png for "05".
		this.icon = ICON_FOLDER + iconFile;
	}

	/** 按编码查找，未知编码返回 null */
	public static EvaluationStepEnum getByCode(String code) {
		for (EvaluationStepEnum step : values()) {
			// Calling equals on the constant's code keeps a null argument from throwing; it simply
			// matches nothing.
			if (step.code.equals(code)) {
				return step;
			}
		}
		return null;
	}

	/** 环节类型的名称；未知类型返回编码本身，null 返回 "" */
	public static String getEvaluationStepName(String stepType) {
		EvaluationStepEnum step = getByCode(stepType);
		if (step != null) {
			return step.name;
		}
		return stepType == null ? "" : stepType;
	}

	/** 环节类型的图标路径，未知类型返回默认图标 */
	public static String getEvaluationStepIco(String stepType) {
		EvaluationStepEnum step = getByCode(stepType);
		return step == null ? DEFAULT_ICON : step.icon;
	}
}
