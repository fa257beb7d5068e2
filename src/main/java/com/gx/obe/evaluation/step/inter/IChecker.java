/*
 * Defines a checker that validates one bidder's bid documents. init receives the tender, supplier,
 * evaluation step, calculation-rule dictionary, result holder and construct project. check runs
 * the validation with the same first four arguments. The outcome is exposed three ways: a
 * tree-shaped detail list, an error list and a CheckResult.
 */
package com.gx.obe.evaluation.step.inter;

import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;

import java.util.List;

/**
 * 针对一个投标单位的标书校验器接口
 */
public interface IChecker {
	
	/**
	 * 初始化校验器 
	 * @param supplier 投标单位
	 * @param constructProject 清单校验对象
	 */
	public void init(TenderProjectEntity curTender,Supplier supplier,EvaluationStep curEvaluationStep,DictionaryValue calcRuleDict,CheckResult checkResult,ConstructProject constructProject);

    /**
     * 执行校验
     */
    void check(TenderProjectEntity curTender,Supplier supplier,EvaluationStep curEvaluationStep,DictionaryValue calcRuleDict);
    
    /**
     * 获取校验结果 树形结构
     */
    <T> List<T> getCheckResultDetailTreeList();
    
    /**
     * 获取检验结果 错误结构
     */
    <T> List<T> getCheckResultErrorList();

	/**
	 * 获取校验器结果 通用数据结构
	 */
	CheckResult getCheckResult();
	
	void setCheckResult(CheckResult checkResult);

    Supplier getSupplier();
    
    EvaluationStep getEvaluationStep();
    
    DictionaryValue getDictionaryValue();
    
    int getErrorCount();
    
    /**
     * Accepts a BillCheckerCache, the interface that serves project and supplier bill, measure,
     * rates and other-item tables.
     */
    void addBillItemCacheListener(BillCheckerCache billItemCacheListener);
    
    /**
     * Unlike check, this takes only the construct project to validate.
     */
    void startCheck(ConstructProject curConstructProject);
    
    void stopCheck();
}
