package com.gx.obe.evaluation.step.inter;

import com.gx.obe.web.entity.boq.BillTable;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.ExtraTable;
import com.gx.obe.web.entity.boq.MeasureTable;
import com.gx.obe.web.entity.boq.RatesTable;

import java.util.List;

/**
 * 标书检查 缓存接口
 */
public interface BillCheckerCache {

    /**
     * 清空缓存集合
     */
	void clearCache();
	
    /**
     * 根据项目id 获取单位工程信息
     * @param projectId 项目id
     * @return ConstructProject
     */
	ConstructProject getConstructProject(String projectId);
    
    /**
     * 根据项目id  和 投标id 获取包含投标信息的单位工程信息
     * @param projectId 项目id
     * @param supplierId 投标id
     * @return ConstructProject
     */
	ConstructProject getSupplierConstructProject(String projectId, String supplierId);
    
    /**
     * 根据项目id 和 单位工程信息 获取项目下  该单位工程下的 清单列表
     * @param projectId 项目id
     * @param construct ConstructProject
     * @return List<BillTable>
     */
	List<BillTable> getProjectUnitConstructBillTableList(String projectId,ConstructProject construct);
    
    /**
     * 根据项目id 投标id 和 单位工程信息 获取项目下  该单位工程下的 清单列表
     * @param projectId 项目id
     * @param supplierId 投标id
     * @param constructProject ConstructProject
     * @return List<BillTable>
     */
	List<BillTable> getSupplierUnitConstructBillTableList(String projectId,String supplierId,ConstructProject constructProject);
    
    /**
     * 根据项目id 和 单位工程信息 获取项目下  该单位工程下的 措施列表
     * @param projectId 项目id
     * @param constructProject ConstructProject
     * @return List<MeasureTable>
     */
	List<MeasureTable> getProjectUnitConstructMeasureTableList(String projectId,ConstructProject constructProject);
	
	/**
	 * 根据项目id 投标id 和 单位工程信息 获取项目下  该单位工程下的 措施列表
	 * @param projectId 项目id
	 * @param supplierId 投标id
	 * @param constructProject
	 */
	List<MeasureTable> getSupplierUnitConstructMeasureTableList(String projectId,String supplierId,ConstructProject constructProject);
	
	/**
	 * 根据项目id 投标id 和 单位工程信息 获取项目下  该单位工程下的 定额列表
	 * @param projectId 项目id
	 * @param supplierId 投标id
	 * @param constructProject
	 */
	List<RatesTable> getSupplierUnitConstructRatesTableList(String projectId,String supplierId,ConstructProject constructProject,String suppliers);
	
	/**
	 * 根据项目id 和 单位工程信息 获取项目下  该单位工程下的 其他项目列表
	 * @param projectId 项目id
	 * @param constructProject
	 */
	List<ExtraTable> getProjectUnitConstructExtraTableList(String projectId,ConstructProject constructProject);
	
	/**
	 * 根据项目id 投标id 和 单位工程信息 获取项目下  该单位工程下的 其他项目列表
	 * @param projectId
	 * @param supplierId
	 * @param constructProject
	 */
	List<ExtraTable> getSupplierUnitConstructExtraTableList(String projectId,String supplierId,ConstructProject constructProject);
}
