/*
 * Enum of menu codes passed to menu lookup. Each constant wraps a string key that equals its own
 * constant name.
 */
package com.gx.obe.business.enumeration;

/**
 * 功能菜单编码，MenuService.getMenutByMenuCode 按编码查找菜单及其功能权限
 */
public enum MenuEnum {

	/** 评标环节规则设置 */
	EVALUATION_STEP_RULE("EVALUATION_STEP_RULE"),
	/** 多轮报价 */
	ROUND_BID_PIRCE("ROUND_BID_PIRCE");

	private final String key;

	MenuEnum(String key) {
		this.key = key;
	}

	/** 菜单编码 */
	public String getKey() {
		return key;
	}
}
