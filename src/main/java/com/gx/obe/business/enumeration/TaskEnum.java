/*
 * Enum of task type codes, with nested enums for task state codes and pre-evaluation mode codes.
 * Each constant just wraps its two-character string key, and callers compare stored strings
 * against getKey() values rather than against the enum names.
 */
package com.gx.obe.business.enumeration;

/**
 * 任务类型及其状态、方式编码（存于 Task 的 taskType / state / modeType）
 */
public enum TaskEnum {

	/** 预评审任务 */
	PRE_EVALUATION("01");

	private final String key;

	TaskEnum(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/** 任务状态 */
	public enum STATE {
		/** 未开始 */
		NOT_STARTED("00"),
		/** 已完成 */
		COMPLETED("02");

		private final String key;

		STATE(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}

	/** 预评审任务方式 */
	public enum PreEvaluation {
		/** 专家复核 */
		EXPERT_EEVIEW("01"),
		/** 项目经理审核 */
		MANAGER_REVIEW("02");

		private final String key;

		PreEvaluation(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}
}
