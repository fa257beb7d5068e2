/*
 * Checks fee items for each unit project: 规费 by default, or 安全文明施工费 when the dictionary code is
 * "06". Each fee row is recomputed as base price × rate / 100. startCheck walks project → single
 * projects → unit projects and fetches each unit's rate table through the cache listener. It
 * builds a two-level result tree, and unit nodes that RatesCheckResult reports as unreasonable
 * also go into the error list. getCheckResult turns that list into a cached CheckResult, so
 * startCheck has to run first for there to be anything to report.
 */
package com.gx.obe.evaluation.step.checker;

import com.gx.obe.business.vo.RatesCheckResult;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.RatesTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RatesCompeteItemChecker extends BaseChecker implements IChecker {
	/**
	 * 结果树形列表
	 */
	private List<RatesCheckResult> checkResultTreeList = new ArrayList<>();
	/**
	 * 错误列表
	 */
	private List<RatesCheckResult> checkResultErrorList = new ArrayList<>();
	/**
	 * 检测名称
	 */
	private String checkName = "规费";
	/**
	 * 查询规费费率类型
	 */
	private String rateType = "00";


	@Override
	public void startCheck(ConstructProject constructProject) {
		//清空已检测成果
		checkResultTreeList.clear();
		checkResultErrorList.clear();
		// Dropping the cached summary makes the next getCheckResult rebuild it from this run's
		// error list instead of returning the previous one.
		checkResult = null;

		if(constructProject == null) {
			return;
		}
		//设置安全文明施工费参数
		if("06".equals(dictionaryValue.getDictValueCode())) {
			// rateType drives every rate-table lookup below, and checkName appears in log lines
			// and opinion texts, so both are switched before the loop starts.
			rateType = "01";
			checkName = "安全文明施工费";
		}

		//项目下单项工程
		List<ConstructProject> singleConstructionList = constructProject.getChildProjectList();
		if(singleConstructionList == null) {
			return;
		}
		for(ConstructProject singleConstruction : singleConstructionList) {
			//添加单项工程结果节点
			RatesCheckResult singleResult = new RatesCheckResult();
			singleResult.setName(singleConstruction.getProjectName());
			// The single-project node shows its floorage as its price. The remark formats that
			// value with an m2 suffix, or is empty when floorage is null.
			singleResult.setPrice(singleConstruction.getFloorage());
			singleResult.setCheckType("02");
			singleResult.setCalculateRemark(singleConstruction.getFloorage()!=null?new StringBuilder().append(NumberFormatUtils.format(singleConstruction.getFloorage())).append("m2").toString():"");
			checkResultTreeList.add(singleResult);

			//单项工程下单位工程
			List<ConstructProject> unitConstructionList = singleConstruction.getChildProjectList();
			// A single project without unit projects stays in the tree as a childless node.
			if(unitConstructionList == null) {
				continue;
			}
			for(ConstructProject unitConstruction : unitConstructionList) {
				long startTime = System.currentTimeMillis();
				LOG.debug(new StringBuilder("开始获取").append(supplier.getSupplierName()).append("  ").append(unitConstruction.getProjectName()).append(checkName).toString());
				//获取费率表
				List<RatesTable> billTableTempList = getCacheListener().getSupplierUnitConstructRatesTableList(tenderProject.getId(), supplier.getId(), unitConstruction, rateType);
				LOG.debug(new StringBuilder(String.valueOf(supplier.getSupplierName())).append("  ").append(unitConstruction.getProjectName()).append(checkName).append("获取").append(billTableTempList.size()).append("条，  用时：\t").append(DateUtils.timeSpan(System.currentTimeMillis()-startTime)).toString());
				// Unit nodes are built with the evaluation step, unlike single-project and fee-row
				// nodes. Their isReasonable value later decides whether they enter the error list.
				RatesCheckResult unitResult = new RatesCheckResult(getEvaluationStep());
				unitResult.setName(unitConstruction.getProjectName());
				unitResult.setCheckType("03");
				//检测结果
				BigDecimal unitFeesValue = checkFeesAndTaxes(unitResult, unitConstruction, billTableTempList);
				// The declared figure is the unit's safe fee under code "06" and its law fee
				// otherwise. The recomputed sum from checkFeesAndTaxes is stored beside it as the
				// calculated value.
				if("06".equals(dictionaryValue.getDictValueCode())) {
					//设置安全文明施工费
					unitResult.setPrice(unitConstruction.getSafeFee());
				}else {
					//设置规费价格
					unitResult.setPrice(unitConstruction.getLawFee());
				}
				//设置规费计算合计
				unitResult.setCalculate(unitFeesValue);
				//单项工程下添加单位工程行
				singleResult.addChild(unitResult);
				// Failing units get a prompt that names checkName and are counted as errors.
				if(unitResult.isReasonable()) {
					unitResult.setOpinion("按规定费率计取");
				}else {
					unitResult.setOpinion(new StringBuilder().append("请校验").append(checkName).append("费率计取情况").toString());
					checkResultErrorList.add(unitResult);
				}
			}
		}
	}

	/**
	 * Adds one child row per rate-table entry under the unit node and returns the sum of the
	 * recomputed fees, starting from zero. Example: base price 200000 at rate 1.5 gives 200000 ×
	 * 1.5 / 100 = 3000. Entries without a base price still appear as rows with a name and rate but
	 * add nothing. A null list returns zero and adds no rows.
	 */
	private BigDecimal checkFeesAndTaxes(RatesCheckResult parentCheckResult, ConstructProject constructProject, List<RatesTable> ratesTableList) {
		BigDecimal unitFeesValue = BigDecimal.ZERO;
		if(ratesTableList == null) {
			return unitFeesValue;
		}
		for(RatesTable feesTaxes : ratesTableList) {
			RatesCheckResult result = new RatesCheckResult();
			result.setName(feesTaxes.getName());
			result.setRate(feesTaxes.getRate());
			if(feesTaxes.getBasePrice() != null) {
				result.setPrice(feesTaxes.getBasePrice());
				result.setCalculateRemark(feesTaxes.getRemark());
				//计算规费/安全文明施工费价格
				BigDecimal feesValue = BigDecimalUtils.div(BigDecimalUtils.mul(feesTaxes.getBasePrice(), feesTaxes.getRate()),new BigDecimal(100));
				result.setCalculate(feesValue);
				unitFeesValue = BigDecimalUtils.add(unitFeesValue, feesValue);
			}
			parentCheckResult.addChild(result);
		}
		return unitFeesValue;
	}

	@Override
	public int getErrorCount() {
		return checkResultErrorList.size();
	}

	@Override
	public <T> List<T> getCheckResultDetailTreeList() {
		// Returns the field list itself, cast to whatever element type the caller names; the next
		// startCheck clears it in place.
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
		// The summary is built once and kept in the inherited checkResult field until startCheck
		// resets it.
		checkResult = initCheckResult(checkResult);
		
		// Any unit error sets assessment "02" and a count message, e.g. "3个单位工程下的规费未按照规定费率计取";
		// otherwise the assessment is "01" with a no-error text.
		if(checkResultErrorList.size()>0) {
			checkResult.setErrorNum(checkResultErrorList.size());
			checkResult.setAccessment("02");
			StringBuilder error = new StringBuilder();
			error.append(checkResultErrorList.size()).append("个单位工程下的").append(checkName).append("未按照规定费率计取");
			checkResult.setCheckResult(error.toString());
		}else {
			checkResult.setErrorNum(0);
			checkResult.setAccessment("01");
			checkResult.setCheckResult("无错误。");
		}
		return checkResult;
	}

}
