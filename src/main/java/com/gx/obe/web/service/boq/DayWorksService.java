/*
 * Returns one unit project's day-work rows as trees in sortNo order, with children in
 * childDayWorksList; a null projectId matches no row.
 */
package com.gx.obe.web.service.boq;

import java.util.List;

import com.gx.obe.web.entity.boq.DayWorks;
import com.gx.obe.web.service.JsonStore;

/**
 * 计日工（DayWorks.json：projectId=单位工程 id、parentId、sortNo…）
 */
public class DayWorksService {

	private static final JsonStore<DayWorks> STORE = JsonStore.of(DayWorks.class);

	/** 单位工程的计日工（树） */
	public List<DayWorks> getDayWorksListByProjectId(String projectId) {
		return BoqSupport.tree(STORE, BoqSupport.ofProject(projectId), "childDayWorksList");
	}
}
