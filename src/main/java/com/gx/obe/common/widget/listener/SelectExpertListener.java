package com.gx.obe.common.widget.listener;

import com.gx.obe.web.entity.expert.Expert;

import java.util.List;

/**
 * 专家选择回调
 */
public interface SelectExpertListener {
	/**
	 * @param expertList 选中的专家
	 */
	void setExpertList(List<Expert> expertList);
}
