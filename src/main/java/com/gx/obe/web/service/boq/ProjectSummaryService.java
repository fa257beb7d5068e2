/*
 * Returns one unit project's cost-summary rows as trees in sortNo order, with children in
 * childList; rows are chosen through BoqSupport.ofProject, so a null projectId yields no rows.
 */
package com.gx.obe.web.service.boq;

import java.util.List;

import com.gx.obe.web.entity.boq.ProjectSummary;
import com.gx.obe.web.service.JsonStore;

/**
 * 单位工程费用汇总（ProjectSummary.json：projectId=单位工程 id、parentId、sortNo…）
 */
public class ProjectSummaryService {

	private static final JsonStore<ProjectSummary> STORE = JsonStore.of(ProjectSummary.class);

	/** 单位工程的单位工程费用汇总（树） */
	public List<ProjectSummary> getProjectSummaryAndChildList(String projectId) {
		return BoqSupport.tree(STORE, BoqSupport.ofProject(projectId), "childList");
	}
}
