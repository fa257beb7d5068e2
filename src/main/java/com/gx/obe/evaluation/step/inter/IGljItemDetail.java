package com.gx.obe.evaluation.step.inter;

import com.gx.obe.web.entity.boq.ConstructProject;

import org.eclipse.swt.widgets.Composite;

/**
 * 标段详情
 */
public interface IGljItemDetail {

	/**
	 * 刷新标段详情
	 */
	void refreshDetail(ConstructProject currConstruct, String superId);
	
	/**
	 * 得到界面对象
	 * @return Composite
	 */
	Composite getComposite();
}
