/*
 * Returns one unit project's general-contract service-cost rows as trees in sortNo order, with
 * children in childServiceCostsList; a null projectId matches no row.
 */
package com.gx.obe.web.service.boq;

import java.util.List;

import com.gx.obe.web.entity.boq.ServiceCosts;
import com.gx.obe.web.service.JsonStore;

/**
 * 总承包服务费（ServiceCosts.json：projectId=单位工程 id、parentId、sortNo…）
 */
public class ServiceCostsService {

	private static final JsonStore<ServiceCosts> STORE = JsonStore.of(ServiceCosts.class);

	/** 单位工程的总承包服务费（树） */
	public List<ServiceCosts> getServiceCostsListByProjectId(String projectId) {
		return BoqSupport.tree(STORE, BoqSupport.ofProject(projectId), "childServiceCostsList");
	}
}
