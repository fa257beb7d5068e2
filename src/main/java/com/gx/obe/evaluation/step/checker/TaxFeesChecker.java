/*
 * Checks the tax figures of every unit project under each single project. For each unit,
 * startCheck compares the recomputed output-tax rate with 9%, and the expected tax total (VAT plus
 * surcharge) with the declared taxes. It records both results and the opinion texts on a
 * TaxFeesCheckResult nested under its single project's node. Failing units also go to the error
 * list. getCheckResult summarises that list once and caches it, and startCheck clears both lists
 * and the cache, so a summary fetched after a new run reflects that run.
 */
package com.gx.obe.evaluation.step.checker;

import com.gx.obe.business.vo.TaxFeesCheckResult;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.boq.ConstructProject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TaxFeesChecker extends BaseChecker implements IChecker {
	/**
	 * 结果树形列表
	 */
	private List<TaxFeesCheckResult> checkResultTreeList = new ArrayList<>();
	/**
	 * 错误列表
	 */
	private List<TaxFeesCheckResult> checkResultErrorList = new ArrayList<>();
	/**
	 * 误差比率
	 */
	public static final BigDecimal ERROR_RATE = BigDecimal.valueOf(0.5);
	/**
	 * 销项税额费率
	 */
	public static final BigDecimal OUTPUTTAX_RATE = BigDecimal.valueOf(9L);
	/**
	 * 计算误差值
	 */
	public static final BigDecimal ERROR_PRICE = BigDecimal.valueOf(20L);


	@Override
	public void startCheck(ConstructProject constructProject) {
		//读取计算误差值参数
		BigDecimal ERROR_PRICE = evaluationStep.getEvaluationParamByKey("calculationErrorValue", BigDecimal.class);
		// A missing or zero calculationErrorValue parameter falls back to 20. This local shadows
		// the static ERROR_PRICE, so the tax comparison below uses this value.
		if(ERROR_PRICE==null || ERROR_PRICE.compareTo(BigDecimal.ZERO)==0) {
			//设置计算误差值
			ERROR_PRICE = BigDecimal.valueOf(20L);
		}
		//清空已检测成果
		checkResultTreeList.clear();
		checkResultErrorList.clear();
		checkResult = null;

		if(constructProject == null) {
			return;
		}

		if("06".equals(dictionaryValue.getDictValueCode())) {
			//安全文明施工费
		}

		//项目下单项工程
		List<ConstructProject> singleConstructionList = constructProject.getChildProjectList();
		if(singleConstructionList == null) {
			return;
		}
		for(ConstructProject singleConstruction : singleConstructionList) {
			//添加单项工程结果节点
			TaxFeesCheckResult singleResult = new TaxFeesCheckResult();
			singleResult.setName(singleConstruction.getProjectName());
			// The single-project node carries only a name and serves as the parent of its unit
			// rows.
			checkResultTreeList.add(singleResult);

			//单项工程下单位工程
			List<ConstructProject> unitConstructionList = singleConstruction.getChildProjectList();
			if(unitConstructionList == null) {
				continue;
			}
			for(ConstructProject unitConstruction:unitConstructionList) {
				//检测结果
				TaxFeesCheckResult unitResult = new TaxFeesCheckResult();
				//单位工程名称
				unitResult.setName(unitConstruction.getProjectName());
				//未税价格
				unitResult.setPreTaxCost(unitConstruction.getPreTaxCost());
				//进项税额
				unitResult.setInputTax(unitConstruction.getInputTax());
				//销项税额
				unitResult.setOutputTax(unitConstruction.getOutputTax());
				//销项税额率=销项税额/(未税价格-进项税额)
				BigDecimal outputTaxRate = BigDecimalUtils.mul(BigDecimalUtils.div(unitConstruction.getOutputTax(), BigDecimalUtils.sub(unitConstruction.getPreTaxCost(),unitConstruction.getInputTax())), BigDecimal.valueOf(100L));
				//设置销项税额率
				unitResult.setOutputTaxRate(outputTaxRate);
				//判断是否合理
				boolean reasonable = true;
				// The rate is output tax / (pre-tax cost − input tax) × 100, e.g. 9000 / (109000 −
				// 9000) × 100 = 9. Only a positive rate is judged, against 9 with margin
				// ERROR_RATE 0.5, so a rate of 9.3 passes.
				if(outputTaxRate!=null && outputTaxRate.compareTo(BigDecimal.ZERO)>0) {
					if(BigDecimalUtils.difference(outputTaxRate, OUTPUTTAX_RATE).compareTo(ERROR_RATE)>0) {
						reasonable = false;
						unitResult.setOpinion("销项税额费率未按9%计取");
					}
				}
				//增值税
				unitResult.setValueAddedTax(unitConstruction.getValueAddedTax());
				//增值税计算合计=销项税额-进项税额
				BigDecimal surchargeTax = BigDecimalUtils.sub(unitConstruction.getOutputTax(), unitConstruction.getInputTax());
				//判断是否小于零,若小于零,则为0
				if(surchargeTax==null || surchargeTax.compareTo(BigDecimal.ZERO)<0) {
					// surchargeTax holds output tax minus input tax here. A null or negative
					// result becomes zero before it feeds the surcharge and tax totals.
					surchargeTax = BigDecimal.ZERO;
				}
				//附加税率
				unitResult.setSurchargeTaxRate(unitConstruction.getSurchargeTaxRate());
				//附加税
				unitResult.setSurchargeTax(unitConstruction.getSurchargeTax());
				//计算附加合计
				BigDecimal calculateSurchargeTax = unitConstruction.getSurchargeTax();
				//判断附加税率是否为空
				if(unitConstruction.getSurchargeTaxRate() != null){
					//计算附加合计
					calculateSurchargeTax = BigDecimalUtils.div(BigDecimalUtils.mul(surchargeTax, unitConstruction.getSurchargeTaxRate()), BigDecimal.valueOf(100L));
					//设置计算附加税
					unitResult.setCalculateSurchargeTax(calculateSurchargeTax);
				}
				//税金
				unitResult.setTaxes(unitConstruction.getTaxes());
				//税金计算合计=增值税计算合计+附加税计算合计
				BigDecimal calculateTaxes = BigDecimalUtils.add(surchargeTax, calculateSurchargeTax);
				// Expected taxes = VAT + VAT × surcharge rate / 100. For example, VAT 10000 at
				// rate 12 gives 11200, and declared taxes of 11230 differ by 30, which exceeds the
				// default 20 and fails. With no surcharge rate, the declared surcharge is used as
				// is.
				if(BigDecimalUtils.difference(calculateTaxes, unitConstruction.getTaxes()).compareTo(ERROR_PRICE)>0) {
					//判断税金与计算合计误差是否大于计算误差值
					reasonable = false;
					// A failed rate check has already set an opinion, so this prompt is appended
					// after a semicolon.
					if(unitResult.getOpinion() != null) {
						unitResult.setOpinion(new StringBuilder()
								.append(unitResult.getOpinion())
								.append(";附加税费未按规定费率计取")
								.toString());
					}else {
						unitResult.setOpinion("附加税费未按规定费率计取");
					}
				}
				//设置计算合计
				unitResult.setCalculateTaxes(calculateTaxes);
				//设置是否合理
				unitResult.setReasonable(reasonable);
				// Units are only nested under their single project. Passing units keep a null
				// opinion, since nothing sets a standard text.
				singleResult.addChild(unitResult);
				if(!reasonable) {
					//不合理则添加入错误列表
					checkResultErrorList.add(unitResult);
				}
			}
		}
	}

	@Override
	public int getErrorCount() {
		return checkResultErrorList.size();
	}

	@Override
	public <T> List<T> getCheckResultDetailTreeList() {
		return (List<T>) checkResultTreeList;
	}

	@Override
	public <T> List<T> getCheckResultErrorList() {
		return (List<T>) checkResultErrorList;
	}

	@Override
	public CheckResult getCheckResult() {
		if(checkResult != null) {
			return checkResult;
		}
		checkResult = initCheckResult(checkResult);
		
		// Errors give assessment "02" and a count of failing unit projects; otherwise the
		// assessment is "01" with a no-error text.
		if(checkResultErrorList.size()>0) {
			checkResult.setErrorNum(checkResultErrorList.size());
			checkResult.setAccessment("02");
			StringBuilder error = new StringBuilder();
			error.append(checkResultErrorList.size()).append("个单位工程下的税金费率未按照规定费率计取");
			checkResult.setCheckResult(error.toString());
		}else {
			checkResult.setErrorNum(0);
			checkResult.setAccessment("01");
			checkResult.setCheckResult("无错误。");
		}
		return checkResult;
	}

}
