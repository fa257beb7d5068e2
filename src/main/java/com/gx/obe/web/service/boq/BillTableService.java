/*
 * Reads bill item rows either as top-level items only, through BoqSupport.tops, or as trees with
 * child rows in childBillList, through BoqSupport.tree. Rows are chosen by one unit project, by
 * all of a supplier's projects, by control-list projects with a given code, or by an explicit id
 * list.
 */
package com.gx.obe.web.service.boq;

import java.util.HashSet;
import java.util.List;

import com.gx.obe.web.entity.boq.BillTable;
import com.gx.obe.web.service.JsonStore;

/**
 * 分部分项清单（BillTable.json：projectId=单位工程 id、parentId=所属清单（定额行）、billCode…）
 */
public class BillTableService {

	private static final JsonStore<BillTable> STORE = JsonStore.of(BillTable.class);

	/** 投标人全部单位工程的清单项 */
	public List<BillTable> getAllBillTableQDList(String tenderId, String supplierId) {
		return BoqSupport.tops(STORE, BoqSupport.ofSupplier(tenderId, supplierId));
	}

	/** 单位工程的清单项 */
	public List<BillTable> getBillTableQdList(String projectId) {
		return BoqSupport.tops(STORE, BoqSupport.ofProject(projectId));
	}

	/** 单位工程的清单项，定额行在 childBillList 中 */
	public List<BillTable> getBillTableQdAndDeList(String projectId) {
		// Builds the same tree, from the same query, as getBillTableList.
		return BoqSupport.tree(STORE, BoqSupport.ofProject(projectId), "childBillList");
	}

	/** 单位工程的分部分项表（树） */
	public List<BillTable> getBillTableList(String projectId) {
		return BoqSupport.tree(STORE, BoqSupport.ofProject(projectId), "childBillList");
	}

	/** 招标控制清单中该单位工程编码的清单项 */
	public List<BillTable> getTenderProjectBillTableQdList(String tenderId, String projectCode) {
		// A null projectCode yields an empty id set, so no rows are returned.
		return BoqSupport.tops(STORE, BoqSupport.inProjects(BoqSupport.controlProjectIds(tenderId, projectCode)));
	}

	/** 多个单位工程的清单项 */
	public List<BillTable> getBillTableBTConstructionIdsList(List<String> projectIds) {
		// A null id list becomes an empty set, so no row matches.
		return BoqSupport.tops(STORE, BoqSupport.inProjects(projectIds == null ? new HashSet<String>() : new HashSet<String>(projectIds)));
	}
}
