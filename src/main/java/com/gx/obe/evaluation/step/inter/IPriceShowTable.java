package com.gx.obe.evaluation.step.inter;

import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

import java.util.List;

/**
 * 投票分数展示表格接口
 */
public interface IPriceShowTable {

	/**
	 * 刷新表格
	 * @param curTender 招标对象
	 * @param curRule 招标规则对象
	 * @param curEvaluationStep 评标环节
	 * @param curExpert 当前专家对象
	 * @param supplierList 投标集合
	 * @param factorList 本地化表格列表
	 * @param showDetail 显示明细
	 */
	void refreshTable(TenderProjectEntity curTender,TenderProjectRuleEntity curRule,
			EvaluationStep curEvaluationStep,Expert curExpert,List<Supplier> supplierList,
			List<EvaluationFactor> factorList,boolean showDetail);
}
