/*
 * Holds shared service instances for local evaluation. Interface fields are implicitly public
 * static final, so every implementer and caller uses the same three objects.
 */
package com.gx.obe.evaluation.step.inter;

import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;

/**
 * 本地化评标 服务层接口
 */
public interface IEvaluationService {

	ExpertService expertService = new ExpertService();
	
	EvaluationStepService evaluationStepService = new EvaluationStepService();
	
	ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
}
