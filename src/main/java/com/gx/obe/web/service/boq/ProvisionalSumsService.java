/*
 * Returns one unit project's provisional-sum rows as a flat list in numeric sortNo order; because
 * no parentId filter applies, child rows appear beside their parents.
 */
package com.gx.obe.web.service.boq;

import java.util.List;

import com.gx.obe.web.entity.boq.ProvisionalSums;
import com.gx.obe.web.service.JsonStore;

/**
 * 暂列金额（ProvisionalSums.json：projectId=单位工程 id、parentId、sortNo…）
 */
public class ProvisionalSumsService {

	private static final JsonStore<ProvisionalSums> STORE = JsonStore.of(ProvisionalSums.class);

	/** 单位工程的暂列金额 */
	public List<ProvisionalSums> getProvisionalSumsListByProjectId(String projectId) {
		return STORE.list(BoqSupport.ofProject(projectId), JsonStore.byNum("sortNo"));
	}
}
