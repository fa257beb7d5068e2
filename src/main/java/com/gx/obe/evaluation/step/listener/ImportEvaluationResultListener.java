package com.gx.obe.evaluation.step.listener;

import com.gx.obe.web.entity.EvaluationFactorResult;

import java.util.Map;

/**
 * 导入其他专家本地化
 */
public abstract class ImportEvaluationResultListener {

	/**
	 * 导入专家评标结果
	 * @param importMap 导入专家结果
	 */
	public void importEvalResult(Map<String,Map<String,EvaluationFactorResult>> importMap) {
		
	};
}
