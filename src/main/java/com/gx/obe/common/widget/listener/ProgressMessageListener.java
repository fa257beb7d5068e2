package com.gx.obe.common.widget.listener;

/**
 * 后台任务的进度消息回调，由工作线程调用
 */
public interface ProgressMessageListener {
	/**
	 * @param msg   消息内容
	 * @param level 0 进行中，1 成功，-1 失败
	 */
	void message(String msg, int level);

	/**
	 * 任务结束
	 * @param success 是否成功
	 */
	void finish(boolean success);
}
