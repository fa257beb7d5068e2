/*
 * Reads each supplier's factor scores from an intermediate store through
 * EvaluationFactorResultService and matches them to this project's evaluation factors by name,
 * then hands the result to a listener. start runs run on a new thread. stop only clears the
 * volatile thread field, so the work still finishes but the listener is not called. The result
 * maps supplier id to a map from factor id to an EvaluationFactorResult whose score is the only
 * field set here.
 */
package com.gx.obe.evaluation.step.thread;

import com.gx.obe.evaluation.step.listener.ImportEvaluationResultListener;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationFactorResultService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从前置机导入供应商评标时 评标方式为评分 的评标分数
 */
public class ImportEvaluationBySupplierScoreThread implements Runnable
{
	/**
	 * volatile so that a stop called from another thread is seen by run's final check.
	 */
	private volatile Thread thread;
	
	private TenderProjectEntity tenderProjectEntity;
	private List<Supplier> supplierList;
	private List<EvaluationFactor> evaluationFactorList;
	private AuthUser curUser;
	private List<TenderProjectEntity> tenderPackList;
	
	private EvaluationFactorResultService evaluationFactorResultService = new EvaluationFactorResultService();
	
	public EvaluationStepService evaluationStepService = new EvaluationStepService();
	public SupplierService supplierService = new SupplierService();
	
	private ImportEvaluationResultListener importEvaluationResultListener;
	
	/**
	 * 初始化导入评标结果线程
	 * @param supplierList 供应商列表
	 */
	public ImportEvaluationBySupplierScoreThread(TenderProjectEntity tenderProjectEntity,
			List<Supplier> supplierList,List<EvaluationFactor> evaluationFactorList,AuthUser curUser,
			ImportEvaluationResultListener importEvaluationResultListener)
	{
		this.tenderProjectEntity = tenderProjectEntity;
		this.supplierList = supplierList;
		this.evaluationFactorList = evaluationFactorList;
		this.curUser = curUser;
		this.importEvaluationResultListener = importEvaluationResultListener;
	}
	
	/**启动导入线程**/
	public void start()
	{
		thread = new Thread(this);
		thread.start();
	}
	/**停止导入线程，不再回调结果**/
	public void stop()
	{
		thread = null;
	}
	
	/**导入评标分数并回调结果**/
	@Override
	public void run()
	{
		//定义result：供应商-评标因子-评标结果
		Map<String, Map<String, EvaluationFactorResult>> importResultMap = new HashMap<String, Map<String, EvaluationFactorResult>>();
		for(Supplier supplier : supplierList) //每个供应商
		{
			//初始化中间表中每个供应商的评标结果List
			List<Map<String ,Object>> supplierEvaluationResultList = evaluationFactorResultService.
					getSupplierEvaluationFactorResult(tenderProjectEntity.getParentId(),tenderProjectEntity.getPurcategoryNames(),
							curUser.getId(),supplier.getSupplierName());
			// A supplier with no rows gets no entry in the result map, rather than an empty inner
			// map.
			if(supplierEvaluationResultList!=null && supplierEvaluationResultList.size()>0)
			{
				//定义evalFactorId-evalResult
				Map<String,EvaluationFactorResult> supplierEvalResultMap = new HashMap<String, EvaluationFactorResult>();
				for(EvaluationFactor evaluationFactor : evaluationFactorList)//每个评标因子
				{
					// A fresh result per factor; it is stored only if a row matches, so factors
					// without a matching row are left out of the inner map.
					EvaluationFactorResult evaluationFactorResult = new EvaluationFactorResult();
					for(Map<String, Object> evaluationFactorResultMap : supplierEvaluationResultList)
					{
						String factorName = (String)evaluationFactorResultMap.get("FACTOR_NAME");
						// Names are compared after trimming both sides, and the first matching row
						// wins; later rows with the same name are ignored.
						if(ObjectUtils.equals(evaluationFactor.getFactorName().trim(), factorName.trim()))
						{
							evaluationFactorResult.setEvaluationScore(ObjectUtils.getObjBigDecimal(evaluationFactorResultMap.get("EVALUATION_SCORE")));
							supplierEvalResultMap.put(evaluationFactor.getId(), evaluationFactorResult);
							break;
						}
					}
				}
				importResultMap.put(supplier.getId(), supplierEvalResultMap);
			}
		}
		
		//返回导入评标结果
		if (thread != null)
		{
			if(importEvaluationResultListener!=null)
				importEvaluationResultListener.importEvalResult(importResultMap);
		}
	}
	
	/**
	 * 获取所有导入供应商
	 * @return
	 */
	private List<Supplier> getImportSupplierList(String tenderPackId)
	{
		return supplierService.getAllSupplierList(tenderPackId);
	}
	
}
