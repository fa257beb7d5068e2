package com.gx.obe.evaluation.step.inter;

import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;

import java.util.List;

/**
 * 新疆定制化组件接口层
 */
public interface ITianYanCheckComposite {

	/**
	 * 评标表格刷新
	 * @param curTender 招标对象
	 * @param curExpert 当前专家对象
	 * @param curEvaluationStep 评标环节
	 * @param supplierList 投标列表
	 */
	void refresh(TenderProjectEntity curTender,Expert curExpert,
		         EvaluationStep curEvaluationStep, List<Supplier> supplierList);
	
	/**
	 * 保存 评标结果
	 */
	boolean saveEvaluationResult();
	
	/**
	 * 提交 评标结果
	 */
	boolean submitEvaluationResult();
}
