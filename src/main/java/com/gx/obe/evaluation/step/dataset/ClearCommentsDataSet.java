/*
 * Builds report datasets for the clean-tender opinion comparison tables, one per clean-tender
 * step, with suppliers as one dimension, leaf evaluation factors as the other, and each cell
 * holding the supplier's opinion text for that factor. It loads the project's supplier-factor
 * records once and finds the clean-tender steps (type "16"). It takes the suppliers of the first
 * such step. For each step, it gathers leaf factors from the compliance ("04") and/or detail
 * ("05") steps according to FACTOR_TYPE bit flags, filters them by bid type, and fills cross data.
 * The project entity and the step, factor and supplier services used here are inherited from
 * BaseDateSet.
 */
package com.gx.obe.evaluation.step.dataset;

import com.gx.obe.business.entity.SupplierEvaluationFactor;
import com.gx.obe.report.dataset.excel.BaseDateSet;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.service.SupplierEvaluationFactorService;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.report.excel.ReportDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 清标评审意见对比表数据集
 * 
 *
 */
public class ClearCommentsDataSet extends BaseDateSet{

	/*供应商评审因素服务*/
	private SupplierEvaluationFactorService supplierEvaluationFactorService = new SupplierEvaluationFactorService();
	/*供应商开标结果服务*/
	private SupplierOpeningResultService supplierOpeningResultService = new SupplierOpeningResultService();
	/*供应商*/
	private List<Supplier> supplierList;
	/*评审因素*/
	private List<EvaluationFactor> factorList;
	
	/**
	 * @see com.gx.obe.report.dataset.excel.BaseDateSet#getDateSetList(Map, Map)
	 */
	@Override
	public List<ReportDataSet> getDateSetList(Map<String, String> paramsMap, Map<String, String> enumsMap) {
		// Stays empty when there is no clean-tender step or no supplier, so callers get an empty
		// list rather than null.
		List<ReportDataSet> reportDataList = new ArrayList<>();
		//用于存储供应商评审因素
		List<SupplierEvaluationFactor> supplierEvaluationFactorList = supplierEvaluationFactorService.getEntityListByTenderId(tenderProjectEntity.getId());
		//交叉数据
		Map<String, Object> crossData = new HashMap<>();
		
		Map<String, SupplierOpeningResult> supplierOpeningResultMap = new HashMap<>();
		
		//查询清标环节
		List<EvaluationStep> cleanTenderStepList = evaluationStepService.getEvaluationStepListByType(tenderProjectEntity.getId(), "16");
		if(cleanTenderStepList==null||cleanTenderStepList.size()==0){
			return reportDataList;
		}
		
		//查询清标环节的供应商集合
		List<Supplier> supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), cleanTenderStepList.get(0));
		if(supplierList==null||supplierList.size()==0){
			return reportDataList;
		}
		for (Supplier supplier : supplierList) {
			SupplierOpeningResult supplierOpeningResult = supplierOpeningResultService.getSupplierOpeningResult(tenderProjectEntity.getId(), supplier.getId());
			supplierOpeningResultMap.put(supplier.getId(), supplierOpeningResult);
		}
		
		for (EvaluationStep clearEvaluationStep : cleanTenderStepList) {
			String evalBidType = clearEvaluationStep.getEvalBidType();
			//初始化评审因素列表
			factorList = new ArrayList<>();
			EvaluationStep clearTenderStep = clearEvaluationStep;
			// Steps whose bid type is "03" produce no dataset at all.
			if("03".equals(evalBidType)){
				continue;
			}
			
			//取得清标环节的因素范围
			Integer factorType = (Integer) clearEvaluationStep.getEvaluationParamByKey("FACTOR_TYPE");
			if(factorType==null){
				factorType = 6;
			}
			
			//响应性评审因素
			if ((factorType & 2) != 0) {
				List<EvaluationStep> complianceEvaluationStepList = evaluationStepService.getEvaluationStepListByType(tenderProjectEntity.getId(), "04");
				for (EvaluationStep evaluationStep : complianceEvaluationStepList) {
					List<EvaluationFactor> evaluationStepFactorTreeList = evaluationFactorService.getEvaluationStepFactorTreeList(tenderProjectEntity.getId(), evaluationStep);
					// Filled by the recursion with leaf factors keyed by factor code, one map per
					// source step.
					Map<String, EvaluationFactor> childFactorCodeMap = new HashMap<>();
					for (EvaluationFactor evaluationFactor : evaluationStepFactorTreeList) {
						List<EvaluationFactor> busFctorList = recursionChildFactorList(evaluationFactor, childFactorCodeMap);
						factorList.addAll(busFctorList);
					}
				}
			}
			
			//详细评审因素
			if ((factorType & 4) != 0) {
				List<EvaluationStep> detailEvaluationStepList = evaluationStepService.getEvaluationStepListByType(tenderProjectEntity.getId(), "05");
				for (EvaluationStep evaluationStep : detailEvaluationStepList) {
					List<EvaluationFactor> evaluationStepFactorTreeList = evaluationFactorService.getEvaluationStepFactorTreeList(tenderProjectEntity.getId(), evaluationStep);
					Map<String, EvaluationFactor> childFactorCodeMap = new HashMap<>();
					for (EvaluationFactor evaluationFactor : evaluationStepFactorTreeList) {
						List<EvaluationFactor> scoreFctorList = recursionChildFactorList(evaluationFactor, childFactorCodeMap);
						factorList.addAll(scoreFctorList);
					}
				}
			}
			
			
			if(factorList==null){
				continue;
			}
			
			
			if(!"03".equals(evalBidType)){
				if(!"00".equals(evalBidType)){
					// For bid types other than "00", keeps only factors whose own bid type matches
					// the step's; "00" keeps every collected factor.
					CollectionUtils.filter(factorList, factor->evalBidType.equals(((EvaluationFactor)factor).getEvalBidType()));
				}
				
				for (EvaluationFactor evaluationFactor : factorList) {
					for (Supplier supplier : supplierList) {
						String factorId = evaluationFactor.getId();
						String factorCode = evaluationFactor.getFactorCode();
						String supplierId = supplier.getId();
						// Linear search over the project's records for the first one with the same
						// factor code and supplier id. When nothing matches or the opinion is
						// null, the cell becomes an empty string, so every factor and supplier
						// pair gets an entry.
						SupplierEvaluationFactor supplierEvaluationFactor = (SupplierEvaluationFactor) CollectionUtils.get(supplierEvaluationFactorList, item->{
							SupplierEvaluationFactor t = (SupplierEvaluationFactor)item;
							if(factorCode.equals(t.getFactorCode())&&supplierId.equals(t.getSupplierId())){
								return true;
							}
							return false;
						});
						String opinion = null;
						if(supplierEvaluationFactor!=null){
							opinion = supplierEvaluationFactor.getOpinion();
						}
						if(opinion==null){
							opinion = "";
						}
						// The cell key is the factor id followed directly by the supplier id, for
						// example "F1" and "S9" give "F1S9". Matching above uses the factor code,
						// while the key uses the id.
						crossData.put(factorId.concat(supplierId), opinion);
					}
				}
			}
			
			
			// Each dataset starts from the base dataset built from paramsMap; the file name is the
			// step name with the "对比表" suffix.
			ReportDataSet reportDataSet = getBaseDataSet(paramsMap);
			reportDataSet.setFileName(clearEvaluationStep.getStepName() + "对比表");
			reportDataSet.setReportName(clearEvaluationStep.getStepName());
			reportDataSet.putDimension("supplierList", supplierList);
			reportDataSet.putDimension("factorList", factorList);
			reportDataSet.putCrossData(crossData);
			reportDataList.add(reportDataSet);
		}
		return reportDataList;
	}
	
	/**
	 * 供应商列表
	 * @param supplierList
	 */
	public void setSupplierList(List<Supplier> supplierList) {
		this.supplierList = supplierList;
	}
	
	/**
	 * 设置评审因素列表
	 * @param factorList
	 */
	public void setEvaluationFactorList(List<EvaluationFactor> factorList) {
		this.factorList = factorList;
	}
	
	/**
	 * 递归子因素
	 * @param evaluationFactor 评审因素
	 * @param childFactorCodeMap 子因素{因素编码，评审因素}
	 * @return 末级评审因素列表
	 */
	private List<EvaluationFactor> recursionChildFactorList(EvaluationFactor evaluationFactor, Map<String, EvaluationFactor> childFactorCodeMap){
		// Depth-first walk that returns only leaf factors, in tree order. For example, A with
		// children B (children C, D) and E yields [C, D, E]. A missing factor code is set to the
		// factor's id on the entity itself, so the later opinion lookup uses that id for such
		// factors.
		List<EvaluationFactor> evaluationFactorList = new ArrayList<>();
		if(evaluationFactor.getFactorCode()==null){
			evaluationFactor.setFactorCode(evaluationFactor.getId());
		}
		if(!CollectionUtils.isNull(evaluationFactor.getChildFactorList())){
			for (EvaluationFactor childFactor : evaluationFactor.getChildFactorList()) {
				List<EvaluationFactor> factorList = recursionChildFactorList(childFactor, childFactorCodeMap);
				evaluationFactorList.addAll(factorList);
			}
			return evaluationFactorList;
		}
		// Only leaves are registered in the map; parent factors are neither returned nor recorded.
		childFactorCodeMap.put(evaluationFactor.getFactorCode(), evaluationFactor);
		evaluationFactorList.add(evaluationFactor);
		return evaluationFactorList;
	}
}
