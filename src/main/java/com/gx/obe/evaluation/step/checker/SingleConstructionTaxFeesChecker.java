/*
 * Rolls each single project's tax figures up from its unit projects and then checks them.
 * startCheck writes the sums of pre-tax cost, input tax, output tax, value-added tax, surcharge,
 * taxes and self-supplied fee back onto the single-project object itself. It then recomputes the
 * output-tax rate and the expected tax total and compares both with the declared values. Each
 * single project yields one flat TaxFeesCheckResult node, which also enters the error list when
 * either check fails. getCheckResult caches a summary of that list until the next startCheck.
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

/**
 * 单项工程检测
 */
public class SingleConstructionTaxFeesChecker extends BaseChecker implements IChecker {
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
	public static final BigDecimal ERROR_RATE = BigDecimal.valueOf(0.5D);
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
		// the static ERROR_PRICE, so the tax comparison further down uses this value, not the
		// constant.
		if(ERROR_PRICE==null || ERROR_PRICE.compareTo(BigDecimal.ZERO)==0) {
			//设置计算误差值
			ERROR_PRICE = BigDecimal.valueOf(20L);
		}
		//清空已检测成果
		checkResultTreeList.clear();
		checkResultErrorList.clear();
		// Clearing the cached summary makes getCheckResult rebuild it from this run.
		checkResult = null;

		if(constructProject == null) {
			return;
		}

		//单项工程
		List<ConstructProject> singleConstructionList = constructProject.getChildProjectList();
		if(singleConstructionList == null) {
			return;
		}
		// Each single project produces exactly one result node, whether or not it has unit
		// projects.
		for(ConstructProject singleConstruction:singleConstructionList) {

			//从各单位工程中计算单项工程价格
			List<ConstructProject> unitConstructionList = singleConstruction.getChildProjectList();
			//未税价格=∑(各单位工程未税价格)
			BigDecimal sumPreTaxCost = BigDecimal.ZERO;
			//进项税额=∑(各单位工程进项税额)
			BigDecimal sumInputTax = BigDecimal.ZERO;
			//销项税额=∑(各单位工程销项税额)
			BigDecimal sumOutputTax = BigDecimal.ZERO;
			//增值税=∑(各单位工程增值税)
			BigDecimal sumValueAddedTax = BigDecimal.ZERO;
			//附加税=∑(各单位工程附加税)
			BigDecimal sumSurchargeTax = BigDecimal.ZERO;
			//税金=∑(各单位工程税金)
			BigDecimal sumTaxes = BigDecimal.ZERO;
			//自供电费=∑(各单位工程自供电费)
			BigDecimal sumSelfSupplyFee = null;

			// Without unit projects, the single project keeps whatever totals it already carries.
			// Otherwise those totals are overwritten on the shared project object.
			if(unitConstructionList != null) {
				for(ConstructProject unitConstruction:unitConstructionList) {
					//设置单项工程默认附加税税率为第一个单位工程的附加税税率
					if(singleConstruction.getSurchargeTaxRate() == null) {
						// This test runs for every unit, so a unit without a rate does not stop a
						// later unit from supplying one.
						singleConstruction.setSurchargeTaxRate(unitConstruction.getSurchargeTaxRate());
					}
					//累加未税价格
					sumPreTaxCost = BigDecimalUtils.add(sumPreTaxCost, unitConstruction.getPreTaxCost());
					//累加进项税额
					sumInputTax = BigDecimalUtils.add(sumInputTax, unitConstruction.getInputTax());
					//累加销项税额
					sumOutputTax = BigDecimalUtils.add(sumOutputTax, unitConstruction.getOutputTax());
					//累加增值税
					sumValueAddedTax = BigDecimalUtils.add(sumValueAddedTax, unitConstruction.getValueAddedTax());
					//累加附加税
					sumSurchargeTax = BigDecimalUtils.add(sumSurchargeTax, unitConstruction.getSurchargeTax());
					//累加税金
					sumTaxes = BigDecimalUtils.add(sumTaxes, unitConstruction.getTaxes());
					//累加自供电费
					sumSelfSupplyFee = BigDecimalUtils.add(sumSelfSupplyFee, unitConstruction.getSelfSupplyFee());
				}

				//设置单项工程未税价格
				singleConstruction.setPreTaxCost(sumPreTaxCost);
				//设置单项工程进项税额
				singleConstruction.setInputTax(sumInputTax);
				//设置单项工程销项税额
				singleConstruction.setOutputTax(sumOutputTax);
				//设置单项工程增值税
				singleConstruction.setValueAddedTax(sumValueAddedTax);
				//设置单项工程附加税
				singleConstruction.setSurchargeTax(sumSurchargeTax);
				//设置单项工程税金
				singleConstruction.setTaxes(sumTaxes);
				//设置单项工程自供电费
				singleConstruction.setSelfSupplyFee(sumSelfSupplyFee);
			}

			//检测结果
			TaxFeesCheckResult unitResult = new TaxFeesCheckResult();
			//单项工程名称
			unitResult.setName(singleConstruction.getProjectName());
			//未税价格
			unitResult.setPreTaxCost(singleConstruction.getPreTaxCost());
			//设备费
			unitResult.setEquipmentFee(singleConstruction.getEquipmentFee());
			//自供电费
			unitResult.setSelfSupplyFee(singleConstruction.getSelfSupplyFee());
			//进项税额
			unitResult.setInputTax(singleConstruction.getInputTax());
			//销项税额
			unitResult.setOutputTax(singleConstruction.getOutputTax());
			//销项税额率=销项税额/(未税价格+设备费-自供电费-进项税额)
			BigDecimal outputTaxCount = BigDecimalUtils.add(singleConstruction.getPreTaxCost(), singleConstruction.getEquipmentFee());
			//减去自供电费
			outputTaxCount = BigDecimalUtils.sub(outputTaxCount, singleConstruction.getSelfSupplyFee());
			//减去进项税额
			outputTaxCount = BigDecimalUtils.sub(outputTaxCount, singleConstruction.getInputTax());
			//销项税额率
			BigDecimal outputTaxRate = BigDecimalUtils.mul(BigDecimalUtils.div(singleConstruction.getOutputTax(), outputTaxCount), BigDecimal.valueOf(100L));
			//设置销项税额率
			unitResult.setOutputTaxRate(outputTaxRate);
			//判断是否合理
			boolean reasonable = true;
			// The rate is output tax / (pre-tax cost + equipment fee − self-supplied fee − input
			// tax) × 100. For example, 9000 / (105000 + 5000 − 0 − 10000) × 100 = 9. Only a
			// positive rate is judged, against OUTPUTTAX_RATE 9 with margin ERROR_RATE 0.5, so a
			// rate of 9.3 passes.
			if(outputTaxRate!=null && outputTaxRate.compareTo(BigDecimal.ZERO)>0) {
				if(BigDecimalUtils.difference(outputTaxRate, OUTPUTTAX_RATE).compareTo(ERROR_RATE)>0) {
					reasonable = false;
					unitResult.setOpinion("请校验销项税额费率计取情况");
				}
			}
			//增值税
			unitResult.setValueAddedTax(singleConstruction.getValueAddedTax());
			//增值税计算合计=销项税额-进项税额
			BigDecimal valueAddedTaxCount = BigDecimalUtils.sub(singleConstruction.getOutputTax(), singleConstruction.getInputTax());
			//判断是否小于零,若小于零,则为0
			valueAddedTaxCount = singleConstruction.getValueAddedTax();
			// A null or negative value-added tax counts as zero in the surcharge and tax totals
			// below.
			if(valueAddedTaxCount==null || valueAddedTaxCount.compareTo(BigDecimal.ZERO)<0) {
				valueAddedTaxCount = BigDecimal.ZERO;
			}
			//附加税率
			unitResult.setSurchargeTaxRate(singleConstruction.getSurchargeTaxRate());
			//附加税
			unitResult.setSurchargeTax(singleConstruction.getSurchargeTax());
			//计算附加税
			BigDecimal calculateSurchargeTax = singleConstruction.getSurchargeTax();
			//判断附加税率是否为空
			if(singleConstruction.getSurchargeTaxRate() != null){
				//计算附加合计
				calculateSurchargeTax = BigDecimalUtils.div(BigDecimalUtils.mul(valueAddedTaxCount, singleConstruction.getSurchargeTaxRate()), BigDecimal.valueOf(100L));
				//设置计算附加税
				unitResult.setCalculateSurchargeTax(calculateSurchargeTax);
			}
			//税金
			unitResult.setTaxes(singleConstruction.getTaxes());
			//税金计算合计=增值税计算合计+附加税计算合计
			BigDecimal calculateTaxes = BigDecimalUtils.add(valueAddedTaxCount, calculateSurchargeTax);
			// Expected taxes = VAT + VAT × surcharge rate / 100. For example, VAT 10000 at rate 12
			// gives 10000 + 1200 = 11200, and declared taxes of 11210 differ by 10, which is
			// within the default 20. With no surcharge rate, the declared surcharge is used
			// unchanged.
			if(BigDecimalUtils.difference(calculateTaxes, singleConstruction.getTaxes()).compareTo(ERROR_PRICE)>0) {
				//判断税金与计算合计误差是否大于计算误差值
				reasonable = false;
				// A failed rate check has already set an opinion, so the surcharge prompt is
				// appended after a semicolon instead of replacing it.
				if(unitResult.getOpinion() != null) {
					unitResult.setOpinion(new StringBuilder()
							.append(unitResult.getOpinion())
							.append(";请校验附加税费率计取情况")
							.toString());
				}else {
					unitResult.setOpinion("请校验附加税费率计取情况");
				}
			}
			//设置计算合计
			unitResult.setCalculateTaxes(calculateTaxes);
			// When both checks pass, any earlier opinion is replaced by the standard text.
			if(reasonable) {
				unitResult.setOpinion("按规定费率计取");
			}
			//设置是否合理
			unitResult.setReasonable(reasonable);
			//设置检测结果
			checkResultTreeList.add(unitResult);
			if(!reasonable) {
				//不合理则添加入错误列表
				checkResultErrorList.add(unitResult);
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
		// The summary is built once per run and cached in the inherited checkResult field.
		checkResult = initCheckResult(checkResult);
		
		// Errors give assessment "02" and a count of failing single projects; otherwise the
		// assessment is "01" with a no-error text.
		if(checkResultErrorList.size()>0) {
			checkResult.setErrorNum(checkResultErrorList.size());
			checkResult.setAccessment("02");
			StringBuilder error = new StringBuilder();
			error.append(checkResultErrorList.size()).append("个单项工程下的税金费率未按照规定费率计取");
			checkResult.setCheckResult(error.toString());
		}else {
			checkResult.setErrorNum(0);
			checkResult.setAccessment("01");
			checkResult.setCheckResult("无错误。");
		}
		return checkResult;
	}

}
