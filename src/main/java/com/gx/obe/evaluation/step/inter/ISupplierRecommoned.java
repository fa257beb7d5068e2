package com.gx.obe.evaluation.step.inter;

import com.gx.obe.web.entity.Supplier;

/**
 * 推荐投标接口类
 */
public interface ISupplierRecommoned {

	/**
	 * 获取排序号
	 */
	int getSupplierSortNo();
	
	/**
	 * 获取投标对象
	 */
	Supplier getSupplier();
	
	/**
	 * 获取意见
	 */
	String getSupplierOpinion();
}
