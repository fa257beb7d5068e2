package com.gx.obe.web.service;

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
}
