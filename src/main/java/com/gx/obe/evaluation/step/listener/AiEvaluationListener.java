/*
 * Callback contract for an AI evaluation view. The host supplies the current tender, step, expert
 * and supplier list. It also accepts requests to refresh the grid image, to refresh a supplier's
 * structure or result by expert nickname, and to select a supplier.
 */
package com.gx.obe.evaluation.step.listener;

import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;

import java.util.List;
import java.util.Map;

/**
 * AI评标监听器
 */
public interface AiEvaluationListener {

	/**
	 * 获取当前投标项目对象
	 */
	TenderProjectEntity getCurTender();
	
	/**
	 * 获取当前评标阶段
	 */
	EvaluationStep getCurStep();

	/**
	 * 获取当前专家
	 */
	Expert getCurExpert();
	
	/**
	 * 获取投标商列表
	 */
	List<Supplier> getSupplierList();
	
	/**
	 * 刷新表格截图
	 */
	void refreshFactorGridImage();
	
	/**
	 * 刷新组织结构
	 * @param expertNickName
	 */
	void refreshSupplierStruct(String expertNickName);
	
	/**
	 * 刷新投标结果
	 * @param expertNickName
	 */
	void refreshSupplierResult(String expertNickName);
	
	/**
	 * 选择投标商
	 * @param curSupplier
	 */
	void selectingSupplierAction(Supplier curSupplier);

	/**
	 * Factor results and, on the next method, expert results are both returned as maps keyed by
	 * String.
	 */
	Map<String, EvaluationFactorResult> getFactorResultMap();

	Map<String, ExpertEvaluationResult> getResultSupplierMap();

	String getSupplierName();
	
	int getScoreRound(); 
}
