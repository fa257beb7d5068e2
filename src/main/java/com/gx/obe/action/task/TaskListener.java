package com.gx.obe.action.task;

/**
 * 任务监听
 */
public interface TaskListener {

	/** 任务已成功完成 */
	void completeTask();

	/** 返回“我的任务”列表 */
	void returnMyTask();
}
