package com.gx.obe.evaluation.step.inter;

import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

import java.util.List;

/**
 * 推荐评标表格接口
 */
public interface IRecommonedTable {

	/**
	 * 刷新 评标结果
	 * @param curTender 招标投标对象
	 * @param curRule 招标投标过程中项目规则对象
	 * @param curEvaluationStep 评标环节
	 * @param curUser 当前自然人
	 * @param supplierList 投标商对象
	 */
	void refresh(TenderProjectEntity curTender,TenderProjectRuleEntity curRule,EvaluationStep curEvaluationStep,
			     AuthUser curUser,List<Supplier> supplierList);
	
	/**
	 *  提交 评标结果
	 */
	boolean submitRecommonedEvaluationResult();
	
}
