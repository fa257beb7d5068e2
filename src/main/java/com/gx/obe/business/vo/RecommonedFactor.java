/*
 * Describes one column of the recommendation table, fixed at construction by a step, an optional
 * expert user and a title. The step-level result (supplierEvaluationStep) or one expert's result
 * (expertEvaluationResult), mergerCount and rankExpertCount are filled in afterwards through
 * setters, and nothing in this class computes them.
 */
package com.gx.obe.business.vo;

import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;

import java.io.Serializable;

/**
 * 推荐表格的一列：某评分步骤的汇总结果，或某专家在该步骤的结果。
 */
public class RecommonedFactor implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only in the constructor, and there is no setter, so a column's step, user and title
	 * cannot change later.
	 */
	private EvaluationStep evaluationStep;
	private AuthUser user;
	private String factorName;
	private ExpertEvaluationResult expertEvaluationResult;
	private SupplierEvaluationStep supplierEvaluationStep;
	/**
	 * Stays 0 until setMergerCount is called.
	 */
	private int mergerCount;
	/**
	 * Held as text, not as a number, and null until it is set.
	 */
	private String rankExpertCount;

	/**
	 * @param evaluationStep 评标步骤
	 * @param user 专家用户，步骤汇总列为 null
	 * @param factorName 列标题
	 */
	public RecommonedFactor(EvaluationStep evaluationStep, AuthUser user, String factorName) {
		this.evaluationStep = evaluationStep;
		this.user = user;
		this.factorName = factorName;
	}

	public EvaluationStep getEvaluationStep() {
		return evaluationStep;
	}

	public AuthUser getUser() {
		return user;
	}

	public String getFactorName() {
		return factorName;
	}

	public ExpertEvaluationResult getExpertEvaluationResult() {
		return expertEvaluationResult;
	}

	public void setExpertEvaluationResult(ExpertEvaluationResult expertEvaluationResult) {
		this.expertEvaluationResult = expertEvaluationResult;
	}

	public SupplierEvaluationStep getSupplierEvaluationStep() {
		return supplierEvaluationStep;
	}

	public void setSupplierEvaluationStep(SupplierEvaluationStep supplierEvaluationStep) {
		this.supplierEvaluationStep = supplierEvaluationStep;
	}

	public int getMergerCount() {
		return mergerCount;
	}

	public void setMergerCount(int mergerCount) {
		this.mergerCount = mergerCount;
	}

	public String getRankExpertCount() {
		return rankExpertCount;
	}

	public void setRankExpertCount(String rankExpertCount) {
		this.rankExpertCount = rankExpertCount;
	}
}
