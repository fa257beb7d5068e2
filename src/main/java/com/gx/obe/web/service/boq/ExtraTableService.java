/*
 * Reads other-item rows: top-level rows for a supplier's projects or for control-list projects
 * with a given code, or the full tree of one unit project with children in childExtraTableList.
 * All row selection and tree building goes through BoqSupport.
 */
package com.gx.obe.web.service.boq;

import java.util.List;

import com.gx.obe.web.entity.boq.ExtraTable;
import com.gx.obe.web.service.JsonStore;

/**
 * 其他项目清单（ExtraTable.json：projectId、parentId、extraCode…）
 */
public class ExtraTableService {

	private static final JsonStore<ExtraTable> STORE = JsonStore.of(ExtraTable.class);

	/** 投标人全部单位工程的其他项目 */
	public List<ExtraTable> getAllExtraTableQDList(String tenderId, String supplierId) {
		return BoqSupport.tops(STORE, BoqSupport.ofSupplier(tenderId, supplierId));
	}

	/** 单位工程的其他项目表（树） */
	public List<ExtraTable> getExtraTableListByProjectId(String projectId) {
		return BoqSupport.tree(STORE, BoqSupport.ofProject(projectId), "childExtraTableList");
	}

	/** 招标控制清单中该单位工程编码的其他项目 */
	public List<ExtraTable> getTenderProjectExtraTableQdList(String tenderId, String projectCode) {
		return BoqSupport.tops(STORE, BoqSupport.inProjects(BoqSupport.controlProjectIds(tenderId, projectCode)));
	}
}
