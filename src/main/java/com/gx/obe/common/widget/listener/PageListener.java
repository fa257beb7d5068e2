package com.gx.obe.common.widget.listener;

/**
 * 分页切换回调
 */
public interface PageListener {
	/**
	 * @param pageNo   新页码（从1开始）
	 * @param pageSize 每页条数
	 */
	void changed(int pageNo, int pageSize);
}
