/*
 * Reads measure-item rows chosen by unit project, by a supplier's projects, by control-list
 * projects with a code, or by an id list, and in every case also by kind through
 * BoqSupport.ofKind. Methods return either top-level rows only or trees with children in
 * childMeasureList.
 */
package com.gx.obe.web.service.boq;

import java.util.HashSet;
import java.util.List;

import com.gx.obe.web.entity.boq.MeasureTable;
import com.gx.obe.web.service.JsonStore;

/**
 * 措施项目清单（MeasureTable.json：projectId、kind=00 单价措施/01 总价措施、parentId…）
 */
public class MeasureTableService {

	private static final JsonStore<MeasureTable> STORE = JsonStore.of(MeasureTable.class);

	/** 投标人全部单位工程的某类措施清单项 */
	public List<MeasureTable> getAllMeasureTableQDList(String tenderId, String supplierId, String kind) {
		// A null kind returns rows of every kind.
		return BoqSupport.tops(STORE, BoqSupport.ofSupplier(tenderId, supplierId).and(BoqSupport.ofKind("kind", kind)));
	}

	/** 单位工程的单价措施清单项 */
	public List<MeasureTable> getMeasureTableQdList(String projectId) {
		// Kind "00" also takes rows with no kind column.
		return BoqSupport.tops(STORE, BoqSupport.ofProject(projectId).and(BoqSupport.ofKind("kind", "00")));
	}

	/** 单位工程的单价措施清单项，定额行在 childMeasureList 中 */
	public List<MeasureTable> getMeasureTableQdAndDeList(String projectId) {
		// The kind filter applies to child rows too, so a child carrying a different kind drops
		// out of the tree.
		return BoqSupport.tree(STORE, BoqSupport.ofProject(projectId).and(BoqSupport.ofKind("kind", "00")), "childMeasureList");
	}

	/** 单位工程某类措施表（树） */
	public List<MeasureTable> getMeasureTableListByProjectId(String projectId, String kind) {
		return BoqSupport.tree(STORE, BoqSupport.ofProject(projectId).and(BoqSupport.ofKind("kind", kind)), "childMeasureList");
	}

	/** 招标控制清单中该单位工程编码的某类措施清单项 */
	public List<MeasureTable> getTenderProjectMeasureTableQdList(String tenderId, String projectCode, String kind) {
		return BoqSupport.tops(STORE, BoqSupport.inProjects(BoqSupport.controlProjectIds(tenderId, projectCode)).and(BoqSupport.ofKind("kind", kind)));
	}

	/** 多个单位工程的某类措施清单项 */
	public List<MeasureTable> getMeasureTableByConstructionIdsList(List<String> projectIds, String kind) {
		return BoqSupport.tops(STORE,
				BoqSupport.inProjects(projectIds == null ? new HashSet<String>() : new HashSet<String>(projectIds)).and(BoqSupport.ofKind("kind", kind)));
	}
}
