package com.gx.obe.evaluation.step.listener;

import com.gx.obe.web.entity.Supplier;

import java.util.List;

/**
 * 比对投标人监听器
 */
public interface CompareSupplierFileListener {

	/**
	 * 刷新已选比对投标人集合
	 * @param compareSupplierList 已选比对票对人集合
	 */
	void refreshCompareSupplierList(List<Supplier> compareSupplierList);
	
	/**
	 * 添加选择比对投标人
	 */
	void addCompareSupplier();
}
