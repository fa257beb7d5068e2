/*
 * Keeps pending tasks in one shared Task store: insert saves a task, getMyTaskList lists a project
 * executor's unfinished tasks, and updateAssignProperty rewrites only the named properties.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.str;

import java.util.List;

import com.gx.obe.business.enumeration.TaskEnum;
import com.gx.obe.web.entity.Task;

/**
 * 待办任务（Task.json）
 */
public class TaskService {

	private static final JsonStore<Task> STORE = JsonStore.of(Task.class);

	/** 新增任务（id 为空时分配） */
	public void insert(Task task) {
		STORE.save(task);
	}

	/** 项目中执行人未完成的任务，按发起时间 */
	public List<Task> getMyTaskList(String tenderId, String executorUserId) {
		// A row counts as unfinished whenever its state differs from the COMPLETED key, so rows
		// with no state are included; results sort by initiationTime compared as text.
		return STORE.list(and(eq("tenderId", tenderId), eq("executorUserId", executorUserId),
				row -> !TaskEnum.STATE.COMPLETED.getKey().equals(str(row, "state"))), JsonStore.byStr("initiationTime"));
	}

	/** 只改写任务的指定属性 */
	public boolean updateAssignProperty(Task task, String[] props) {
		return STORE.update(task, props);
	}
}
