package com.gx.obe.web.listener;

/**
 * 后台加载完成后的回调
 */
public interface WebListener {

	/** 加载完成 */
	void run();
}
