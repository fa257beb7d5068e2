/*
 * Returns the employer-supplied material rows of one unit project as a flat list in numeric sortNo
 * order; child rows are included because no parentId filter applies, and a null projectId matches
 * no row.
 */
package com.gx.obe.web.service.boq;

import java.util.List;

import com.gx.obe.web.entity.boq.SupplyMaterialDetail;
import com.gx.obe.web.service.JsonStore;

/**
 * 发包人供应材料（SupplyMaterialDetail.json：projectId=单位工程 id、parentId、sortNo…）
 */
public class SupplyMaterialDetailService {

	private static final JsonStore<SupplyMaterialDetail> STORE = JsonStore.of(SupplyMaterialDetail.class);

	/** 单位工程的发包人供应材料 */
	public List<SupplyMaterialDetail> getSupplyMaterialDetailListByProjectId(String projectId) {
		return STORE.list(BoqSupport.ofProject(projectId), JsonStore.byNum("sortNo"));
	}
}
