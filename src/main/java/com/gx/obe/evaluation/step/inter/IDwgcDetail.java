package com.gx.obe.evaluation.step.inter;

import com.gx.obe.web.entity.boq.ConstructProject;

import org.eclipse.swt.widgets.Composite;

/**
 * 单位工程详情
 */
public interface IDwgcDetail {

	/**
	 * 刷新单位工程详情
	 */
	void refreshDetail(ConstructProject curConstruct);
	
	/**
	 * 得到界面对象
	 * @return Composite
	 */
	Composite getComposite();
}
