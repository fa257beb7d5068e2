package com.gx.obe.evaluation.step.listener;

import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;

/**
 * 本地化评标表格监听器
 */
public interface EvaluationSupplierFactorListener {

	/**
	 * 点击本地化评标单元格事件
	 * @param curSupplier 投标单位
	 * @param curFactor 基础数据因素 或者 起评分因子
	 * @param opinionResult 结果内容
	 */
	void clickSupplierFactor(Supplier curSupplier,EvaluationFactor curFactor,ExpertEvaluationResult opinionResult);
	
	/**
	 * 释放本地表格资源
	 * @param curSupplier 投标单位
	 */
	void releaseResource(Supplier curSupplier);
	
	/**
	 * 配置加载文件缓存数量
	 */
	void configLoadFileCacheCount();
	
	/**
	 * 打开本地文件
	 * @param curTender 当前招标项目
	 * @param curSupplier 当前投标单位
	 */
	void openLocalFile(TenderProjectEntity curTender,Supplier curSupplier);
}
