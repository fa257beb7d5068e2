package com.gx.obe.evaluation.step.listener;

import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.tools.listener.LocationBidFileListener;

import java.util.Map;

/**
 * Listener for comparing bid files. initListener receives the shared file cache map and disponsed
 * releases it.
 */
public interface CompareBidFileListener {
	/**
	 * 比对文件监听器
	 * @param cacheMap 文件缓存对象
	 */
	void  initListener(Map<String, LocationBidFileListener> cacheMap);
	
	/**
	 * 比对文件释放
	 */
	void disponsed();
	
	/**
	 * 获取本地化表格 当前因素
	 * @return 选根本地化标表格因素
	 */
	EvaluationFactor getSelectEvaluationFactor();
}
