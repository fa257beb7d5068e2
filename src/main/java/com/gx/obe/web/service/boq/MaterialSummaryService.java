/*
 * Reads the labour, material and machine summary rows of one unit project, either for one kind or
 * for all kinds. The results are flat lists in sortNo order or trees with children in
 * childMaterialList.
 */
package com.gx.obe.web.service.boq;

import java.util.List;

import com.gx.obe.web.entity.boq.MaterialSummary;
import com.gx.obe.web.service.JsonStore;

/**
 * 人材机汇总（MaterialSummary.json：projectId、kind=01 人工/02 材料/03 机械/04 主要材料/05 设备/00 其他、parentId…）
 */
public class MaterialSummaryService {

	private static final JsonStore<MaterialSummary> STORE = JsonStore.of(MaterialSummary.class);

	/** 单位工程某类的汇总节点（子项在 childMaterialList 中），没有时为 null */
	public MaterialSummary getMaterialSummary(String projectId, String kind) {
		// The kind filter also applies to child rows, so a child of another kind is left out of
		// the tree. A null kind matches nothing, unlike BoqSupport.ofKind. Only the first top is
		// returned.
		List<MaterialSummary> tops = BoqSupport.tree(STORE, BoqSupport.ofProject(projectId).and(row -> kind != null && kind.equals(JsonStore.str(row, "kind"))),
				"childMaterialList");
		return tops.isEmpty() ? null : tops.get(0);
	}

	/** 单位工程某类的汇总行 */
	public List<MaterialSummary> getMaterialSummaryList(String projectId, String kind) {
		return STORE.list(BoqSupport.ofProject(projectId).and(row -> kind != null && kind.equals(JsonStore.str(row, "kind"))), JsonStore.byNum("sortNo"));
	}

	/** 单位工程的汇总（树） */
	public List<MaterialSummary> getMaterialSummaryAndChildList(String projectId) {
		return BoqSupport.tree(STORE, BoqSupport.ofProject(projectId), "childMaterialList");
	}
}
