/*
 * Gathers seven service objects as interface constants. Because they are implicitly public static
 * final, each is created once, when the interface is first initialized. After that, each is shared
 * by every class that implements or references it.
 */
package com.gx.obe.evaluation.step.inter;

import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.TorrentFileService;
import com.gx.obe.web.service.evaluation.EvaluationFactorResultService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;

/**
 * 服务层接口
 */
public interface IServiceFactory {

	/**
	 * An implementing class can reach these fields without qualification, but it still gets the
	 * shared instances, not its own copies.
	 */
	SupplierService supplierService = new SupplierService();

	TorrentFileService torrentFileService = new TorrentFileService();
	
	EvaluationStepService evaluationStepService = new EvaluationStepService();
	
	EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	
	ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	
	ExpertEvaluationResultService expertEvaluationResultService = new ExpertEvaluationResultService();
	
	EvaluationFactorResultService evaluationFactorResultService = new EvaluationFactorResultService();
}
