/*
 * Compares a supplier's bill items, unit-price measure items and other items against the project's
 * reference lists, one unit construction at a time, and classifies each item as matching,
 * mismatched in code, name, unit or quantity/amount, added (增项) or missing (漏项). startCheck and
 * check2 are two separate entry points: startCheck fetches both sides through getCacheListener(),
 * while check2 works from a CacheDataClass it fills in batches through addCacheData and the two
 * services. Both walk construction project → single constructions → unit constructions and call
 * the private check methods. Those methods share one results tree, one flat error list and five
 * counters, which getCheckResult later condenses into a summary text, so a check entry point has
 * to run before getCheckResult.
 */
package com.gx.obe.evaluation.step.checker;

import com.gx.obe.business.vo.ErrorLeakCheckResult;
import com.gx.obe.evaluation.step.entity.CacheDataClass;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.boq.BillTable;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.ExtraTable;
import com.gx.obe.web.entity.boq.MeasureTable;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.boq.BillTableService;
import com.gx.obe.web.service.boq.MeasureTableService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 清单错漏检查
 */
public class ErrorLeakItemChecker extends BaseChecker implements IChecker {

	/**
	 * Each checker creates its own service instances; only check2 and addCacheData use them.
	 */
	private BillTableService billTableService = new BillTableService();

	private MeasureTableService measureTableService = new MeasureTableService();

	/**
	 * 清单错漏检查结果(树形)
	 */
	private List<ErrorLeakCheckResult> checkResultTreeList = new ArrayList<>();

	/**
	 * 清单错漏检查结果(错误项)
	 */
	private List<ErrorLeakCheckResult> checkResultErrorList = new ArrayList<>();

	/**
	 * 名称错误个数
	 */
	private int nameError = 0;

	/**
	 * 增项个数
	 */
	private int addError = 0;

	/**
	 * 漏项个数
	 */
	private int leakError = 0;

	/**
	 * 单位错误个数
	 */
	private int unitError = 0;

	/**
	 * 工程量错误个数
	 */
	private int quantityError = 0;

	/**
	 * Assigned only by check2; addCacheData reads it, so addCacheData must not run before check2
	 * has set it.
	 */
	private CacheDataClass cacheDataClass;

	/**
	 * Clears both result lists and all five counters, and nulls checkResult so that a later
	 * getCheckResult rebuilds the summary. Each unit construction then gets a tree node named
	 * "single-unit" with three section children, for bill, measure and other items. Every section
	 * is checked against reference lists for tenderProject and per-supplier lists for supplier,
	 * both inherited state.
	 */
	@Override
	public void startCheck(ConstructProject constructProject) {
		checkResultTreeList.clear();
		checkResultErrorList.clear();
		this.checkResult = null;
		nameError = 0;
		addError = 0;
		leakError = 0;
		unitError = 0;
		quantityError = 0;
		// A null project, or a level with no child list, just leaves the tree empty, and
		// getCheckResult then reports no errors.
		if (constructProject != null) {
			List<ConstructProject> singleConstructionList = constructProject.getChildProjectList();
			if (singleConstructionList != null) {
				for (ConstructProject singleConstruction : singleConstructionList) {
					List<ConstructProject> unitConstructionList = singleConstruction.getChildProjectList();
					if (unitConstructionList != null) {
						for (ConstructProject unitConstruction : unitConstructionList) {
							ErrorLeakCheckResult unitResult = new ErrorLeakCheckResult();
							unitResult.setName(singleConstruction.getProjectName() + "-" + unitConstruction.getProjectName());
							unitResult.setCheckType("03");
							checkResultTreeList.add(unitResult);
							long startTime = System.currentTimeMillis();
							// 分部分项
							ErrorLeakCheckResult fbfxResult = new ErrorLeakCheckResult();
							// Sections start with an empty opinion; only the item nodes added
							// under them by the check methods carry a verdict.
							fbfxResult.setName("分部分项");
							fbfxResult.setParent(unitResult);
							fbfxResult.setCheckType("04");
							fbfxResult.setOpinion("");
							unitResult.addChild(fbfxResult);
							LOG.debug("开始获取项目  " + unitConstruction.getProjectName() + "分部分项清单");
							// The reference (project) list is fetched first and the supplier list
							// second, and each fetch is timed separately for the debug log.
							List<BillTable> projectBillTableList = getCacheListener().getProjectUnitConstructBillTableList(tenderProject.getId(), unitConstruction);
							LOG.debug("项目  " + unitConstruction.getProjectName() + "分部分项清单  " + projectBillTableList.size() + "   用时：\t" + DateUtils.timeSpan(System.currentTimeMillis() - startTime));
							startTime = System.currentTimeMillis();
							LOG.debug("开始获取" + supplier.getSupplierName() + "  " + unitConstruction.getProjectName() + "分部分项清单");
							List<BillTable> billTableList = getCacheListener().getSupplierUnitConstructBillTableList(tenderProject.getId(), supplier.getId(),
									unitConstruction);
							LOG.debug(supplier.getSupplierName() + "  " + unitConstruction.getProjectName() + "分部分项清单  " + billTableList.size() + "   用时：\t"
									+ DateUtils.timeSpan(System.currentTimeMillis() - startTime));
							// The reference list goes in as projectItemList and the supplier list
							// as the compared list; swapping them would turn every 增项 into 漏项 and
							// back.
							checkBillTable(fbfxResult, unitConstruction, projectBillTableList, billTableList);

							// 措施项目
							ErrorLeakCheckResult csxmResult = new ErrorLeakCheckResult();
							csxmResult.setName("单价措施");
							csxmResult.setParent(unitResult);
							csxmResult.setCheckType("05");
							csxmResult.setOpinion("");
							unitResult.addChild(csxmResult);
							LOG.debug("开始获取项目  " + unitConstruction.getProjectName() + "措施清单");
							List<MeasureTable> projectMeasureTableList = getCacheListener().getProjectUnitConstructMeasureTableList(tenderProject.getId(),
									unitConstruction);
							LOG.debug("项目  " + unitConstruction.getProjectName() + "措施清单" + projectMeasureTableList.size() + "   用时：\t"
									+ DateUtils.timeSpan(System.currentTimeMillis() - startTime));
							startTime = System.currentTimeMillis();
							LOG.debug("开始获取" + supplier.getSupplierName() + "  " + unitConstruction.getProjectName() + "措施清单");
							List<MeasureTable> measureTableList = getCacheListener().getSupplierUnitConstructMeasureTableList(tenderProject.getId(), supplier.getId(),
									unitConstruction);
							LOG.debug(supplier.getSupplierName() + "  " + unitConstruction.getProjectName() + "措施清单  " + measureTableList.size() + "   用时：\t"
									+ DateUtils.timeSpan(System.currentTimeMillis() - startTime));
							checkMeasureTable(csxmResult, unitConstruction, projectMeasureTableList, measureTableList);

							// 其他项目
							ErrorLeakCheckResult qtxmResult = new ErrorLeakCheckResult();
							qtxmResult.setName("其他项目");
							qtxmResult.setParent(unitResult);
							qtxmResult.setCheckType("06");
							qtxmResult.setOpinion("");
							unitResult.addChild(qtxmResult);
							// Other items are fetched without timing logs; checkExtraTable drops
							// the general-contract service fee and daywork rows from both sides.
							List<ExtraTable> projectExtraTable = getCacheListener().getProjectUnitConstructExtraTableList(tenderProject.getId(), unitConstruction);
							List<ExtraTable> extraTableLIst = getCacheListener().getSupplierUnitConstructExtraTableList(tenderProject.getId(), supplier.getId(),
									unitConstruction);
							checkExtraTable(qtxmResult, unitConstruction, projectExtraTable, extraTableLIst);
						}
					}
				}
			}
		}
	}

	/**
	 * The CacheDataClass-based entry point. Unlike startCheck, it adds bill and measure results
	 * straight under each unit node, with no section nodes, and it checks no other items. Only the
	 * two lists are cleared here.
	 */
	public void check2(TenderProjectEntity tenderProject, Supplier supplier, EvaluationStep evaluationStep, DictionaryValue dictionaryValue,
			ConstructProject constructProject, CacheDataClass cacheDataClass, CheckResult checkResult) {

		checkResultTreeList.clear();
		checkResultErrorList.clear();
		this.cacheDataClass = cacheDataClass;
		// With no project but a given result, that result is stored and nothing is checked, so
		// getCheckResult returns it unchanged.
		if (constructProject == null && checkResult != null) {
			this.checkResult = checkResult;
			return;
		}

		if (constructProject != null) {
			List<ConstructProject> singleConstructionList = constructProject.getChildProjectList();
			if (singleConstructionList != null) {
				// 获取所有需要检测的单位工程id
				List<String> constructProjectId = new ArrayList<>();
				// First pass: gathers every unit construction id into cacheDataClass before any
				// data is loaded, so addCacheData can take its ids from there.
				for (ConstructProject singleConstruction : singleConstructionList) {
					List<ConstructProject> unitConstructionList = singleConstruction.getChildProjectList();
					if (unitConstructionList != null) {
						for (ConstructProject unitConstruction : unitConstructionList) {
							constructProjectId.add(unitConstruction.getId());
						}
					}
				}
				cacheDataClass.setConstructProjectId(constructProjectId);

				for (ConstructProject singleConstruction : singleConstructionList) {
					List<ConstructProject> unitConstructionList = singleConstruction.getChildProjectList();
					if (unitConstructionList != null) {

						if (unitConstructionList.size() > 0) {
							// Batch-loads the compared rows once per single construction, sized to
							// its unit count. For example, 3 unit constructions lead to
							// addCacheData(3) before those 3 are checked.
							addCacheData(unitConstructionList.size());
						}

						for (ConstructProject unitConstruction : unitConstructionList) {
							ErrorLeakCheckResult unitResult = new ErrorLeakCheckResult();
							unitResult.setName(singleConstruction.getProjectName() + "-" + unitConstruction.getProjectName());
							checkResultTreeList.add(unitResult);

							String unitConstructionID = unitConstruction.getId();
							// 标底清单
							List<BillTable> billTableList = cacheDataClass.getBILLTABLE_MAP().get(unitConstruction.getTenderId() + "_" + unitConstruction.getProjectCode());
							// Reference lists are cached under "tenderId_projectCode". On a miss
							// they are loaded through the service and stored, so unit
							// constructions sharing tender and code load them only once.
							if (billTableList == null) {
								billTableList = billTableService.getTenderProjectBillTableQdList(unitConstruction.getTenderId(), unitConstruction.getProjectCode());
								cacheDataClass.setBILLTABLE_MAP(unitConstruction.getTenderId() + "_" + unitConstruction.getProjectCode(), billTableList);
							}

							// 标底措施
							List<MeasureTable> measureTableList = cacheDataClass.getMEASURETBALE_MAP().get(unitConstruction.getTenderId() + "_" + unitConstruction.getProjectCode());
							if (measureTableList == null) {
								measureTableList = measureTableService.getTenderProjectMeasureTableQdList(unitConstruction.getTenderId(), unitConstruction.getProjectCode(),
										"00");
								cacheDataClass.setMEASURETBALE_MAP(unitConstruction.getTenderId() + "_" + unitConstruction.getProjectCode(), measureTableList);
							}

							// 招标清单
							List<BillTable> billTableByIdList = cacheDataClass.getBILLTABLE_KYE_CONSTRUCT().get(unitConstructionID);
							// A miss in the per-id cache falls back to a direct service load, and
							// that result is not written back to the cache.
							if (billTableByIdList == null) {
								billTableByIdList = billTableService.getBillTableQdList(unitConstructionID);
							}

							// 招标措施
							List<MeasureTable> measureTableByIdList = cacheDataClass.getMEASURETBALE_KYE_CONSTRUCT().get(unitConstructionID);
							if (measureTableByIdList == null) {
								measureTableByIdList = measureTableService.getMeasureTableQdList(unitConstructionID);
							}

							// Bill and measure results both become children of unitResult, so one
							// unit node holds both kinds of item.
							checkBillTable(unitResult, unitConstruction, billTableList, billTableByIdList);
							checkMeasureTable(unitResult, unitConstruction, measureTableList, measureTableByIdList);

							// The static per-id removal on CacheDataClass is called only when a
							// list was obtained for this id.
							if (billTableByIdList != null) {
								CacheDataClass.removeBillTableConstructProjectCacheDataById(unitConstructionID);
							}
							if (measureTableByIdList != null) {
								CacheDataClass.removeMeasureTableConstructProjectCacheDataById(unitConstructionID);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Takes subNumber construction ids from cacheDataClass, loads their bill rows and their "00"
	 * measure rows in one query each, and groups the rows by getProjectId into the
	 * per-construction cache maps that check2 reads.
	 */
	public void addCacheData(int subNumber) {
		List<String> constructProjectId = cacheDataClass.getConstructProjectId(subNumber);
		// When no ids are returned, no query runs and the caches stay as they were.
		if (CollectionUtils.isNotNull(constructProjectId)) {
			// 招标清单
			List<BillTable> billTableList = billTableService.getBillTableBTConstructionIdsList(constructProjectId);
			for (BillTable billTable : billTableList) {
				// 单位工程
				String tempkey = billTable.getProjectId();
				List<BillTable> templist = cacheDataClass.getBILLTABLE_KYE_CONSTRUCT().get(tempkey);
				// A new list is created for a project id seen for the first time. It is put back
				// after every row, so new lists get registered and existing ones are rewritten
				// with the same reference.
				if (templist == null) {
					templist = new ArrayList<>();
					templist.add(billTable);
				} else {
					templist.add(billTable);
				}
				cacheDataClass.setBILLTABLE_KYE_CONSTRUCT(tempkey, templist);
			}

			// 招标措施
			List<MeasureTable> MeasureTableList = measureTableService.getMeasureTableByConstructionIdsList(constructProjectId, "00");
			for (MeasureTable measureTable : MeasureTableList) {
				// 单位工程
				String tempkey = measureTable.getProjectId();
				List<MeasureTable> templist = cacheDataClass.getMEASURETBALE_KYE_CONSTRUCT().get(tempkey);
				if (templist == null) {
					templist = new ArrayList<>();
					templist.add(measureTable);
				} else {
					templist.add(measureTable);
				}
				cacheDataClass.setMEASURETBALE_KYE_CONSTRUCT(tempkey, templist);
			}
		}
	}

	/**
	 * 分部分项
	 * 
	 * @param parentCheckResult
	 * @param constructProject
	 * @param projectItemList
	 * @param billTableList
	 */
	private void checkBillTable(ErrorLeakCheckResult parentCheckResult, ConstructProject constructProject, List<BillTable> projectItemList,
			List<BillTable> billTableList) {
		// Reference items are indexed by bill code. When two reference items share a code, the
		// later one replaces the earlier, so only one of them can be matched or reported missing.
		Map<String, BillTable> projectItemMap = new HashMap<>();
		if (projectItemList != null) {
			for (BillTable qd : projectItemList) {
				projectItemMap.put(qd.getBillCode(), qd);
			}
		}
		// Each supplier item becomes a child of parentCheckResult. The checks run in order code,
		// name, unit, quantity, and only the first mismatch is recorded, so each item raises at
		// most one counter.
		for (BillTable qd : billTableList) {
			ErrorLeakCheckResult qdResult = new ErrorLeakCheckResult();
			qdResult.setCode(qd.getBillCode());
			qdResult.setName(qd.getBillName());
			qdResult.setParent(parentCheckResult);
			// 从项目清单中根据清单编码获取清单信息
			BillTable projectQd = projectItemMap.get(qd.getBillCode());

			if (projectQd != null) {
				qdResult.setReasonable(false);
				// Removing the matched entry leaves only unmatched reference items in the map for
				// the 漏项 loop below. It also means a second supplier item with the same code finds
				// nothing and is counted as 增项.
				projectItemMap.remove(projectQd.getBillCode());
				// 清单编码是否一致
				if (!ObjectUtils.equals(projectQd.getBillCode(), qd.getBillCode())) {
					nameError++;
					qdResult.setOpinion("清单编码错误 ");
					qdResult.setErrorItem(qd.getBillName());
					qdResult.setCorrectItem(projectQd.getBillName());
					checkResultErrorList.add(qdResult);
					// 清单名称是否一致
				} else if (!ObjectUtils.equals(projectQd.getBillName(), qd.getBillName())) {
					nameError++;
					qdResult.setOpinion("清单名称错误");
					qdResult.setErrorItem(qd.getBillName());
					qdResult.setCorrectItem(projectQd.getBillName());
					checkResultErrorList.add(qdResult);
					// 工程量清单单位是否一致
				} else if (!ObjectUtils.equals(projectQd.getUnit(), qd.getUnit())) {
					unitError++;
					qdResult.setOpinion("计量单位错误");
					qdResult.setErrorItem(qd.getUnit());
					qdResult.setCorrectItem(projectQd.getUnit());
					checkResultErrorList.add(qdResult);
					// 工程量清单需要工程数量是否一致
				} else if (!isSame(projectQd.getQuantity(), qd.getQuantity())) {
					quantityError++;
					qdResult.setOpinion("工程量错误");
					qdResult.setErrorItem(NumberFormatUtils.format(qd.getQuantity()));
					qdResult.setCorrectItem(NumberFormatUtils.format(projectQd.getQuantity()));
					checkResultErrorList.add(qdResult);
				} else {
					// Only a full match on name, unit and quantity (by isSame) is marked
					// reasonable; every other branch has already set it to false.
					qdResult.setReasonable(true);
					qdResult.setOpinion("无错漏");
				}
			} else {
				// A supplier code missing from the reference map is counted as added and goes into
				// both the tree and the error list.
				addError++;
				qdResult.setOpinion("增项");
				qdResult.setReasonable(false);
				checkResultErrorList.add(qdResult);
			}
			parentCheckResult.addChild(qdResult);
		}
		// Whatever is left was never matched by code. For example, reference codes {A, B, C} and
		// supplier codes {A, C} leave B, which gives one 漏项 and leakError + 1.
		for (BillTable lackBillTable : projectItemMap.values()) {
			ErrorLeakCheckResult lackQdResult = new ErrorLeakCheckResult();
			lackQdResult.setCode(lackBillTable.getBillCode());
			lackQdResult.setName(lackBillTable.getBillName());
			lackQdResult.setParent(parentCheckResult);
			lackQdResult.setOpinion("漏项");
			lackQdResult.setReasonable(false);
			leakError++;
			checkResultErrorList.add(lackQdResult);
			parentCheckResult.addChild(lackQdResult);
		}
	}

	/**
	 * 措施项目
	 * 
	 * @param parentCheckResult
	 * @param constructProject
	 * @param projectItemsList
	 * @param MeasureTableList
	 */
	private void checkMeasureTable(ErrorLeakCheckResult parentCheckResult, ConstructProject constructProject, List<MeasureTable> projectItemsList,
			List<MeasureTable> MeasureTableList) {
		// Same matching scheme as checkBillTable, keyed by measure code, with the same
		// last-one-wins rule for duplicate reference codes.
		Map<String, MeasureTable> projectItemsMap = new HashMap<>();
		if (projectItemsList != null) {
			for (MeasureTable qd : projectItemsList) {
				projectItemsMap.put(qd.getMeasureCode(), qd);
			}
		}
		for (MeasureTable qd : MeasureTableList) {
			ErrorLeakCheckResult qdResult = new ErrorLeakCheckResult();
			qdResult.setCode(qd.getMeasureCode());
			qdResult.setName(qd.getMeasureName());
			qdResult.setParent(parentCheckResult);
			MeasureTable projectQd = projectItemsMap.get(qd.getMeasureCode());
			if (projectQd != null) {
				projectItemsMap.remove(projectQd.getMeasureCode());
				qdResult.setReasonable(false);
				// 清单编码是否一致
				if (!ObjectUtils.equals(projectQd.getMeasureCode(), qd.getMeasureCode())) {
					nameError++;
					qdResult.setOpinion("清单编码错误");
					qdResult.setErrorItem(qd.getMeasureName());
					qdResult.setCorrectItem(projectQd.getMeasureName());
					checkResultErrorList.add(qdResult);
				} else if (qd.getMeasureName() != null && projectQd.getMeasureName() != null && !qd.getMeasureName().contains(projectQd.getMeasureName())) {
					nameError++;
					qdResult.setOpinion("清单名称错误");
					qdResult.setErrorItem(qd.getMeasureName());
					qdResult.setCorrectItem(projectQd.getMeasureName());
					checkResultErrorList.add(qdResult);
					// 工程量清单单位是否一致
				} else if (!ObjectUtils.equals(projectQd.getUnit(), qd.getUnit())) {
					unitError++;

					qdResult.setOpinion("计量单位错误");
					qdResult.setErrorItem(qd.getUnit());
					qdResult.setCorrectItem(projectQd.getUnit());
					checkResultErrorList.add(qdResult);
					// 工程量清单需要工程数量是否一致
				} else if (!isSame(projectQd.getQuantity(), qd.getQuantity())) {
					quantityError++;
					qdResult.setOpinion("工程量错误");
					qdResult.setErrorItem(NumberFormatUtils.format(qd.getQuantity()));
					qdResult.setCorrectItem(NumberFormatUtils.format(projectQd.getQuantity()));
					checkResultErrorList.add(qdResult);
				} else {
					qdResult.setReasonable(true);
					qdResult.setOpinion("无错漏");
				}
			} else {
				qdResult.setOpinion("增项");// 如果没有查到对应的清单信息，说明该清单在项目中为增项
				qdResult.setReasonable(false);
			}

			parentCheckResult.addChild(qdResult);
		}
		// Unmatched reference measure items are reported as 漏项 in the same way as bill items.
		for (MeasureTable lackItem : projectItemsMap.values()) {
			ErrorLeakCheckResult lackQdResult = new ErrorLeakCheckResult();
			lackQdResult.setCode(lackItem.getMeasureCode());
			lackQdResult.setName(lackItem.getMeasureName());
			lackQdResult.setParent(parentCheckResult);
			leakError++;
			lackQdResult.setOpinion("漏项");
			lackQdResult.setReasonable(false);
			checkResultErrorList.add(lackQdResult);
			parentCheckResult.addChild(lackQdResult);
		}
	}

	/**
	 * 其他项目
	 * 
	 * @param parentCheckResult
	 * @param constructProject
	 * @param projectItemList
	 * @param extraTableList
	 */
	private void checkExtraTable(ErrorLeakCheckResult parentCheckResult, ConstructProject constructProject, List<ExtraTable> projectItemList,
			List<ExtraTable> extraTableList) {
		// Keyed by extra code; duplicate reference codes keep only the last item.
		Map<String, ExtraTable> projectItemMap = new HashMap<>();
		if (projectItemList != null) {
			for (ExtraTable qd : projectItemList) {
				projectItemMap.put(qd.getExtraCode(), qd);
			}
		}
		for (ExtraTable qd : extraTableList) {
			ErrorLeakCheckResult qdResult = new ErrorLeakCheckResult();
			qdResult.setCode(qd.getExtraCode());
			qdResult.setName(qd.getExtraName());
			qdResult.setParent(parentCheckResult);
			// Items whose name contains 总承包服务费 or 计日工 are skipped completely: no tree node, no
			// lookup, no counter. Their reference entries are filtered the same way in the
			// leftover loop.
			if (!(qd.getExtraName().contains("总承包服务费") || qd.getExtraName().contains("计日工"))) {
				// 从项目清单中根据清单编码获取清单信息
				ExtraTable projectQd = projectItemMap.get(qd.getExtraCode());

				if (projectQd != null) {
					qdResult.setReasonable(false);
					projectItemMap.remove(projectQd.getExtraCode());
					// 项目清单名称和工程量清单名称是否一致
					if (!ObjectUtils.equals(projectQd.getExtraName().trim(), qd.getExtraName().trim())) {
						nameError++;
						qdResult.setOpinion("项目名称错误");
						qdResult.setErrorItem(qd.getExtraName());
						qdResult.setCorrectItem(projectQd.getExtraName());
						checkResultErrorList.add(qdResult);
						// 工程量清单单位是否一致
					} else if (!ObjectUtils.equals(projectQd.getUnit() == null ? null : projectQd.getUnit().trim(), qd.getUnit() == null ? null : qd.getUnit().trim())) {
						unitError++;
						qdResult.setOpinion("计量单位错误");
						qdResult.setErrorItem(qd.getUnit());
						qdResult.setCorrectItem(projectQd.getUnit());
						checkResultErrorList.add(qdResult);
						// 金额是否一致
					} else if (!isSame(projectQd.getTotal(), qd.getTotal())) {
						quantityError++;
						qdResult.setOpinion("金额错误");
						qdResult.setErrorItem(NumberFormatUtils.format(qd.getTotal()));
						qdResult.setCorrectItem(NumberFormatUtils.format(projectQd.getTotal()));
						checkResultErrorList.add(qdResult);
					} else {
						qdResult.setReasonable(true);
						qdResult.setOpinion("无错漏");
					}
				} else {
					addError++;
					qdResult.setOpinion("增项");
					qdResult.setReasonable(false);
					checkResultErrorList.add(qdResult);
				}
				parentCheckResult.addChild(qdResult);
			}
		}
		for (ExtraTable lackExtraTable : projectItemMap.values()) {
			// The same name filter as above applies here, so excluded reference items are never
			// reported as missing.
			if (!(lackExtraTable.getExtraName().contains("总承包服务费") || lackExtraTable.getExtraName().contains("计日工"))) {
				ErrorLeakCheckResult lackQdResult = new ErrorLeakCheckResult();
				lackQdResult.setCode(lackExtraTable.getExtraCode());
				lackQdResult.setName(lackExtraTable.getExtraName());
				lackQdResult.setParent(parentCheckResult);
				lackQdResult.setOpinion("漏项");
				lackQdResult.setReasonable(false);
				leakError++;
				checkResultErrorList.add(lackQdResult);
				parentCheckResult.addChild(lackQdResult);
			}
		}
	}

	/**
	 * Counts entries in the flat error list. This number comes from the list, not from the five
	 * counters added together.
	 */
	@Override
	public int getErrorCount() {
		return checkResultErrorList.size();
	}

	/**
	 * Unchecked cast: the caller picks T, and any T other than ErrorLeakCheckResult fails with a
	 * ClassCastException only when an element is used.
	 */
	@Override
	public <T> List<T> getCheckResultDetailTreeList() {
		return (List<T>) checkResultTreeList;
	}

	@Override
	public <T> List<T> getCheckResultErrorList() {
		return (List<T>) checkResultErrorList;
	}

	/**
	 * A result set here is returned as-is by getCheckResult, which then skips rebuilding the
	 * summary.
	 */
	@Override
	public void setCheckResult(CheckResult checkResult) {
		this.checkResult = checkResult;
	}

	@Override
	public CheckResult getCheckResult() {
		// Once built, or once set from outside, the result is returned from then on until
		// startCheck nulls it.
		if (this.checkResult != null) {
			return this.checkResult;
		}
		// initCheckResult is given the current field, which is null at this point.
		this.checkResult = initCheckResult(this.checkResult);
		// The error count and the "02" assessment are used only when the error list has entries.
		// An empty list gives "01" with the fixed text 无错漏。
		if (checkResultErrorList.size() > 0) {
			// 更新核查结果的评定意见和核查内容
			checkResult.setErrorNum(checkResultErrorList.size());
			checkResult.setAccessment("02");
			StringBuilder error = new StringBuilder();
			// Non-zero counters are joined with "；" in a fixed order: name, unit, quantity, added,
			// missing. For example, nameError=2, unitError=0, quantityError=0, addError=0 and
			// leakError=1 give "2项项目名称错误；1项漏项。".
			if (nameError > 0) {
				error.append(nameError);
				error.append("项项目名称错误");
			}
			if (unitError > 0) {
				if (error.length() > 0) {
					error.append("；");
				}
				error.append(unitError);
				error.append("项计量单位错误");
			}
			if (quantityError > 0) {
				if (error.length() > 0) {
					error.append("；");
				}
				error.append(quantityError);
				error.append("项工程量错误");
			}
			if (addError > 0) {
				if (error.length() > 0) {
					error.append("；");
				}
				error.append(addError);
				error.append("项增项");
			}
			if (leakError > 0) {
				if (error.length() > 0) {
					error.append("；");
				}
				error.append(leakError);
				error.append("项漏项");
			}
			// The full stop is appended once at the end, after the last non-zero counter.
			error.append("。");
			checkResult.setCheckResult(error.toString());
		} else {
			// Zero errors still produce a result object, with an error count of 0 and the fixed
			// text.
			checkResult.setErrorNum(0);
			checkResult.setAccessment("01");
			checkResult.setCheckResult("无错漏。");
		}
		return this.checkResult;
	}

}
