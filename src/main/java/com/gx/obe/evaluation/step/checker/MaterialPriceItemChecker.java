/*
 * Recomputes composite material prices from their sub-materials and summarizes the mismatches, in
 * the same shape as the bill unit-price checker. startCheck walks single projects and then unit
 * projects, making one tree node per unit project. checkMaterialSummary loads that unit's material
 * summary tree from the service and checks only its third level: each material under a top entry
 * gets a price derived from its own children. Flagged nodes also go to a flat error list, which
 * getCheckResult turns into a CheckResult kept until the next startCheck.
 */
package com.gx.obe.evaluation.step.checker;

import com.gx.obe.business.vo.MaterialPriceCheckResult;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.MaterialSummary;
import com.gx.obe.web.service.boq.MaterialSummaryService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 材料单价 计算器
 */
public class MaterialPriceItemChecker extends BaseChecker implements IChecker {


	private MaterialSummaryService materialSummaryService = new MaterialSummaryService();
	
	private List<MaterialPriceCheckResult> checkResultTreeList = new ArrayList<MaterialPriceCheckResult>();
	private List<MaterialPriceCheckResult> checkResultErrorList = new ArrayList<MaterialPriceCheckResult>();

	@Override
	public void startCheck(ConstructProject constructProject) {
		checkResultTreeList.clear();
		checkResultErrorList.clear();
		// Drops the cached summary so the next getCheckResult reflects this run.
		checkResult = null;
		if(constructProject == null)
			return;
		List<ConstructProject> singleConstructionList = constructProject.getChildProjectList();
		if(singleConstructionList == null)
			return;
		
		for (ConstructProject singleConstruction : singleConstructionList) {
			List<ConstructProject> unitConstructionList = singleConstruction.getChildProjectList();
			if(unitConstructionList == null)
				continue;
			//单位工程检查
			for(ConstructProject unitConstruction : unitConstructionList){
				MaterialPriceCheckResult unitResult = new MaterialPriceCheckResult(getEvaluationStep());
				unitResult.setName(singleConstruction.getProjectName() + "-" +unitConstruction.getProjectName());
				this.checkResultTreeList.add(unitResult);
				// 材料汇总
				checkMaterialSummary(unitResult,unitConstruction);
			}
		}		
	}

	/* 检查材料汇总 */
	private void checkMaterialSummary(MaterialPriceCheckResult parentCheckResult,ConstructProject constructProject) {
		List<MaterialSummary> topBillTableList =  materialSummaryService.getMaterialSummaryAndChildList(constructProject.getId());
		// Top-level entries serve only as groupings here; their own prices are never compared.
		for(MaterialSummary topMaterial : topBillTableList){
			List<MaterialSummary> billTableList = topMaterial.getChildMaterialList();
			if(billTableList == null || billTableList.size()<=0)
				continue;
			for (MaterialSummary qd : billTableList) {
				//子材料单价与比率乘积 的汇总
				List<MaterialSummary> deList = qd.getChildMaterialList();
				// Materials without sub-materials have nothing to derive from and produce no
				// result node.
				if(deList == null || deList.size()<=0)
					continue;
				BigDecimal computerprice = BigDecimal.ZERO;
				for(MaterialSummary subMaterial : deList){
					// The derived price sums sub-material price times rate, e.g. 10 at rate 0.5
					// plus 4 at rate 2 gives 13; unlike the bill checker no division occurs, so
					// quantity is only copied, never tested.
					BigDecimal childPrice = BigDecimalUtils.mul(subMaterial.getPrice(), subMaterial.getRate());
					computerprice = BigDecimalUtils.add(computerprice, childPrice);
				}

				MaterialPriceCheckResult qdResult = new MaterialPriceCheckResult(getEvaluationStep());
				qdResult.setCode(qd.getMaterialCode());
				qdResult.setName(qd.getMaterialName());
				qdResult.setParent(parentCheckResult);
				qdResult.setQuantity(qd.getQuantity());
				qdResult.setPrice(qd.getPrice());
				qdResult.setComparePrice(computerprice);
				qdResult.setUnit(qd.getUnit());
				// Any nonzero flag counts as an error; the node still joins the tree.
				if(qdResult.getFlag() != 0){
					checkResultErrorList.add(qdResult);
				}
				parentCheckResult.addChild(qdResult);
			}
		}
	}

	@Override
	public int getErrorCount() {
		return checkResultErrorList.size();
	}

	@Override
	public <T> List<T> getCheckResultDetailTreeList() {
		// Unchecked cast: callers must use MaterialPriceCheckResult as T.
		return (List<T>) checkResultTreeList;
	}

	@Override
	public <T> List<T> getCheckResultErrorList() {
		return (List<T>) checkResultErrorList;
	}

	@Override
	public CheckResult getCheckResult() {
		if(checkResult != null)
			return checkResult;
		// initCheckResult needs the dictionary value, tender project, step and supplier already
		// set through init or check.
		checkResult = initCheckResult(checkResult);
		if(checkResultErrorList.size()>0){
			int maxCount = 0;
			int minCount = 0;
			for(MaterialPriceCheckResult result : checkResultErrorList){
				if(result.getFlag() > 0)
					maxCount += 1;
				else if(result.getFlag() < 0)
					minCount += 1;
			}
			// Built as the positive count with its text, a separator only if both parts exist, the
			// negative count with its text, then a closing mark.
			StringBuilder error = new StringBuilder();
			if(maxCount > 0){
				error.append(maxCount);
				error.append("\u9879\u6750\u6599\u7684\u5355\u4ef7\u8fc7\u9ad8");
			}
			if(minCount > 0){
				if(error.length() > 0)
					error.append("\uff1b");
				error.append(minCount);
				error.append("\u9879\u6750\u6599\u7684\u5355\u4ef7\u8fc7\u4f4e");
			}
			error.append("\u3002");
			checkResult.setCheckResult(error.toString());
			checkResult.setErrorNum(checkResultErrorList.size());
			// 02 marks a result with errors and 01 one without, as in the bill unit-price checker.
			checkResult.setAccessment("02");
		}else{
			checkResult.setErrorNum(0);
			checkResult.setAccessment("01");
			checkResult.setCheckResult("\u65e0\u9519\u8bef\u3002");
		}
		return checkResult;
	}
}
