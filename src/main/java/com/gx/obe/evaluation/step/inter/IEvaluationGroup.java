package com.gx.obe.evaluation.step.inter;

import com.gx.obe.business.entity.Worker;
import com.gx.obe.web.entity.expert.Expert;

import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;

/**
 * 评标小组控件层接口
 */
public interface IEvaluationGroup {

	/**
	 * 初始化评标小组表格
	 * @param evaluationGroupGrid 评标小组表格
	 */
	void initEvaluationGroupGrid(Grid evaluationGroupGrid);
	
	/**
	 * 刷新评标小组表格
	 * @param evaluationGroupGrid 评标小组表格
	 */
	void refreshEvaluationGroupGrid(Grid evaluationGroupGrid);
	
	/**
	 * 托管分组
	 * @param groupTypeList 成员类型[正式成员、替补成员]
	 * @param groupType 专业类型
	 * @param supplierId 投标id
	 */
	void putAllGroupTypeMapSupplierMap(List<String> groupTypeList,String groupType,String supplierId);
	
	/**
	 * 根据选定的投标id 获取投标名称
	 */
	String getSupplierName();
	
	/**
	 * 获取选定的专家列表信息
	 * @return 专家列表
	 */
	List<Expert> getExpertList();
	
	/**
	 * 获取选定的评标小组委员 集合
	 * @return 评标小组委员列表
	 */
	List<Worker> getWorkerList();
}
