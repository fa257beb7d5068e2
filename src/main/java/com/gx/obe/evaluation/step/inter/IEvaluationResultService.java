/*
 * Holds one shared ExpertService, created when the interface initializes.
 */
package com.gx.obe.evaluation.step.inter;

import com.gx.obe.web.service.expert.ExpertService;

/**
 * 服务层接口
 */
public interface IEvaluationResultService {

	ExpertService expertService = new ExpertService();
}
