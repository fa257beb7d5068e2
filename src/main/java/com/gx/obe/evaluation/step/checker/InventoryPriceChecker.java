/*
 * Recomputes each bill line's unit price from its child quota lines, collects the lines whose
 * result flag is nonzero, and summarizes them into a CheckResult. startCheck walks the project
 * tree two levels down, through single projects and then unit projects, and makes one tree node
 * per unit project. That node is filled from both the bill table and the measure table, which the
 * services load by unit project id. Each line result goes under its unit node, and flagged ones
 * also go into a flat error list. getCheckResult builds the summary from that list on first call
 * and keeps it until the next startCheck.
 */
package com.gx.obe.evaluation.step.checker;

import com.gx.obe.business.vo.InventoryPriceCheckResult;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.boq.BillTable;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.MeasureTable;
import com.gx.obe.web.service.boq.BillTableService;
import com.gx.obe.web.service.boq.MeasureTableService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 清单单价(单价分析表) 计算器
 */
public class InventoryPriceChecker extends BaseChecker implements IChecker {
	private BillTableService billTableService = new BillTableService();
	private MeasureTableService measureTableService = new MeasureTableService();
	/**
	 * One node per unit project, in traversal order, each holding its line results as children;
	 * returned by getCheckResultDetailTreeList.
	 */
	private List<InventoryPriceCheckResult> checkResultTreeList = new ArrayList<>();
	/**
	 * Flat list of line results with a nonzero flag; its size is the error count and the basis of
	 * the summary.
	 */
	private List<InventoryPriceCheckResult> checkResultErrorList = new ArrayList<>();

	@Override
	public void startCheck(ConstructProject constructProject) {
		checkResultTreeList.clear();
		checkResultErrorList.clear();
		// Drops the cached summary so that getCheckResult rebuilds it from this run's lists
		// instead of returning an earlier run's result.
		checkResult = null;
		if (constructProject == null)
			return;
		List<ConstructProject> singleConstructionList = constructProject.getChildProjectList();
		if (singleConstructionList == null)
			return;

		for (ConstructProject singleConstruction : singleConstructionList) {
			List<ConstructProject> unitConstructionList = singleConstruction.getChildProjectList();
			if (unitConstructionList == null)
				continue;
			// 单位工程检查
			for (ConstructProject unitConstruction : unitConstructionList) {
				InventoryPriceCheckResult unitResult = new InventoryPriceCheckResult(getEvaluationStep());
				unitResult.setName(singleConstruction.getProjectName() + "-" + unitConstruction.getProjectName());
				this.checkResultTreeList.add(unitResult);
				// 工程量清单
				checkBillTable(unitResult, unitConstruction);
				// 措施项目费
				checkMeasureTable(unitResult, unitConstruction);
			}
		}
	}

	/* 检查工程量清单 */
	private void checkBillTable(InventoryPriceCheckResult parentCheckResult, ConstructProject constructProject) {
		List<BillTable> billTableList = billTableService.getBillTableQdAndDeList(constructProject.getId());
		for (BillTable qd : billTableList) {
			// Lines without a positive quantity are skipped, which also keeps the division below
			// from dividing by zero.
			if(qd.getQuantity()==null || qd.getQuantity().compareTo(BigDecimal.ZERO)<=0)
				continue;
			// 定额合价 的汇总
			List<BillTable> deList = qd.getChildBillList();
			if (deList == null || deList.size() <= 0)
				continue;
			BigDecimal deSum = BigDecimal.ZERO;
			for (BillTable de : deList) {
				deSum = BigDecimalUtils.add(deSum, de.getTotal());
			}
			// Derived unit price is the sum of child totals over the line quantity, e.g. totals
			// 300 and 150.50 over quantity 10 give 45.05; BigDecimalUtils.div receives 2 as its
			// last argument.
			BigDecimal computerprice = BigDecimalUtils.div(deSum, qd.getQuantity(), 2);

			InventoryPriceCheckResult qdResult = new InventoryPriceCheckResult(getEvaluationStep());
			qdResult.setCode(qd.getBillCode());
			qdResult.setName(qd.getBillName());
			qdResult.setParent(parentCheckResult);
			qdResult.setQuantity(qd.getQuantity());
			qdResult.setPrice(qd.getPrice());
			qdResult.setComparePrice(computerprice);
			qdResult.setUnit(qd.getUnit());
			// Any nonzero flag counts the line as an error; the line is added to the tree either
			// way.
			if (qdResult.getFlag() != 0) {
				checkResultErrorList.add(qdResult);
			}
			parentCheckResult.addChild(qdResult);
		}
	}

	/* 检查措施项目费 */
	private void checkMeasureTable(InventoryPriceCheckResult parentCheckResult, ConstructProject constructProject) {
		// Same steps as checkBillTable, applied to measure-item lines and their child measure
		// lists.
		List<MeasureTable> billTableList = measureTableService.getMeasureTableQdAndDeList(constructProject.getId());
		for (MeasureTable qd : billTableList) {
			if(qd.getQuantity()==null || qd.getQuantity().compareTo(BigDecimal.ZERO)<=0)
				continue;
			// 定额合价 的汇总
			List<MeasureTable> deList = qd.getChildMeasureList();
			if (deList == null || deList.size() <= 0)
				continue;
			BigDecimal deSum = BigDecimal.ZERO;
			for (MeasureTable de : deList) {
				deSum = BigDecimalUtils.add(deSum, de.getTotal());
			}
			BigDecimal computerprice = BigDecimalUtils.div(deSum, qd.getQuantity(), 2);
			InventoryPriceCheckResult qdResult = new InventoryPriceCheckResult(getEvaluationStep());
			qdResult.setCode(qd.getMeasureCode());
			qdResult.setName(qd.getMeasureName());
			qdResult.setParent(parentCheckResult);
			qdResult.setQuantity(qd.getQuantity());
			qdResult.setPrice(qd.getPrice());
			qdResult.setComparePrice(computerprice);
			qdResult.setUnit(qd.getUnit());
			if (qdResult.getFlag() != 0) {
				checkResultErrorList.add(qdResult);
			}
			parentCheckResult.addChild(qdResult);
		}
	}

	@Override
	public int getErrorCount() {
		return checkResultErrorList.size();
	}

	@Override
	public <T> List<T> getCheckResultDetailTreeList() {
		// Unchecked cast: callers must use InventoryPriceCheckResult as T.
		return (List<T>) checkResultTreeList;
	}

	@Override
	public <T> List<T> getCheckResultErrorList() {
		return (List<T>) checkResultErrorList;
	}

	@Override
	public CheckResult getCheckResult() {
		// The cached summary stays until startCheck clears it.
		if (checkResult != null)
			return checkResult;
		// Passing null makes initCheckResult create a new CheckResult with a fresh id and the
		// tender, step, supplier and dictionary ids, so init or check must have set those first.
		checkResult = initCheckResult(checkResult);
		if (checkResultErrorList.size() > 0) {
			int maxCount = 0;
			int minCount = 0;
			// Positive flags are tallied in maxCount and negative ones in minCount.
			for (InventoryPriceCheckResult result : checkResultErrorList) {
				if (result.getFlag() > 0)
					maxCount += 1;
				else if (result.getFlag() < 0)
					minCount += 1;
			}
			// The message is the positive count with its fixed text, then a separator only when
			// both parts exist, then the negative count with its text, then a closing mark; e.g. 3
			// positive and 0 negative gives just the first part and the closing mark.
			StringBuilder error = new StringBuilder();
			if (maxCount > 0) {
				error.append(maxCount);
				error.append("\u9879\u6e05\u5355\u7684\u5355\u4ef7\u8fc7\u9ad8");
			}
			if (minCount > 0) {
				if (error.length() > 0)
					error.append("\uff1b");
				error.append(minCount);
				error.append("\u9879\u6e05\u5355\u7684\u5355\u4ef7\u8fc7\u4f4e");
			}
			error.append("\u3002");
			checkResult.setCheckResult(error.toString());
			// Equals maxCount plus minCount, since every listed item has a nonzero flag.
			checkResult.setErrorNum(checkResultErrorList.size());
			// 01:无错误 02:有错误
			checkResult.setAccessment("02");
		} else {
			checkResult.setErrorNum(0);
			checkResult.setAccessment("01");
			checkResult.setCheckResult("\u65e0\u9519\u8bef\u3002");
		}
		return checkResult;
	}
}
