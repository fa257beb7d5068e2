/*
 * Returns one unit project's provisional-price rows as a flat list in numeric sortNo order; rows
 * are chosen by BoqSupport.ofProject, so a null projectId matches no row.
 */
package com.gx.obe.web.service.boq;

import java.util.List;

import com.gx.obe.web.entity.boq.AppraisalPrice;
import com.gx.obe.web.service.JsonStore;

/**
 * 暂估价（AppraisalPrice.json：projectId=单位工程 id、parentId、sortNo…）
 */
public class AppraisalPriceService {

	private static final JsonStore<AppraisalPrice> STORE = JsonStore.of(AppraisalPrice.class);

	/** 单位工程的暂估价 */
	public List<AppraisalPrice> getAppraisalPriceListByProjectId(String projectId) {
		return STORE.list(BoqSupport.ofProject(projectId), JsonStore.byNum("sortNo"));
	}
}
