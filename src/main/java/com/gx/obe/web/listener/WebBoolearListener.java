package com.gx.obe.web.listener;

/**
 * 后台任务带是/否结果的回调（在工作线程上调用）
 */
public interface WebBoolearListener {

	/**
	 * @param result 任务结果
	 */
	void run(boolean result);
}
