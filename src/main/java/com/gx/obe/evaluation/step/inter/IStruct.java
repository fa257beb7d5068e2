package com.gx.obe.evaluation.step.inter;

import com.gx.obe.web.entity.Struct;

/**
 * 建设信息接口
 */
public interface IStruct {

	/**
	 * 数据刷新
	 * @param struct 控件显示对象
	 */
	void refresh(Struct struct);
	
	/**
	 * 获取显示名称
	 */
	String getTopName();
	
	/**
	 * 设置组件布局信息
	 * @param layoutData
	 */
	void setLayoutData(Object layoutData);
	
	/**
	 * 设置是否允许编辑
	 * @param editable
	 */
	void setEdit(boolean editable);
	
	/**
	 * 刷新变更数据
	 */
	void refreshEditData();
}
