/*
 * Reads a tender's evaluation rule row from the JSON-backed store, matched on tenderId, and writes
 * back only chosen properties of it.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.eq;

import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

/**
 * 项目评标规则（TenderProjectRuleEntity.json，每个项目一行，按 tenderId）
 */
public class ProjectRuleService {

	private static final JsonStore<TenderProjectRuleEntity> STORE = JsonStore.of(TenderProjectRuleEntity.class);

	/** 项目的规则，没有时为 null */
	public TenderProjectRuleEntity getProjectRule(String tenderId) {
		// A null tender id returns null instead of running a match on null.
		if (tenderId == null) {
			return null;
		}
		return STORE.first(eq("tenderId", tenderId));
	}

	/** 只更新指定属性 */
	public void updateAssignProperty(TenderProjectRuleEntity rule, String[] props) {
		// The store update receives only the property names in props.
		STORE.update(rule, props);
	}
}
