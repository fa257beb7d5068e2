/*
 * Checks one supplier's bid price breakdown for arithmetic errors at three levels: the project
 * total against the sum of its single projects, each single project against the sum of its unit
 * projects, and each bill or measure line total against quantity times unit price. Each of the
 * three entry points, startCheck, check2 and check, clears the two shared lists and then rebuilds
 * them. checkResultTreeList becomes a result tree, and checkResultErrorList becomes a flat list of
 * the nodes whose isReasonable() returned false. getCheckResult turns the error list into a
 * CheckResult summary and caches it in the inherited checkResult field, so a check must run before
 * the summary is first requested.
 */
package com.gx.obe.evaluation.step.checker;

import com.gx.obe.business.vo.ArithmeticErrorCheckResult;
import com.gx.obe.evaluation.step.entity.CacheDataClass;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.boq.BillTable;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.MeasureTable;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.boq.BillTableService;
import com.gx.obe.web.service.boq.ConstructProjectService;
import com.gx.obe.web.service.boq.MeasureTableService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/***
 * 运算错误检查类
 */
public class ArithmeticErrorChecker extends BaseChecker implements IChecker {

	/**
	 * Each checker instance creates its own service objects; only check and check2 use them, while
	 * startCheck reads data through the cache listener instead.
	 */
	private ConstructProjectService constructProjectService = new ConstructProjectService();
	private BillTableService billTableService = new BillTableService();
	private MeasureTableService measureTableService = new MeasureTableService();

	// 记录工程单项单位工程分部分解清单措施项目的计算树形结构
	private List<ArithmeticErrorCheckResult> checkResultTreeList = new ArrayList();

	/**
	 * Flat list of failing nodes, in the order they were found; these same node objects also sit
	 * inside the tree, so both lists share instances.
	 */
	private List<ArithmeticErrorCheckResult> checkResultErrorList = new ArrayList();

	/**
	 * Filled only by check2, which loads every line for the supplier once and then filters it per
	 * unit project; startCheck declares locals with these names and leaves these fields untouched.
	 */
	List<BillTable> billTableTempList;
	List<MeasureTable> measureTableTempList;

    /**
     * Static, so one setting applies to every instance. In startCheck it decides whether the
     * project total node is added and flagged, whether single-project mismatches are flagged, and
     * whether unit names get the "合价" suffix.
     */
    public static boolean tempCheckTotalPrice = false;
    
	/**
	 * When the argument is null, the project is looked up through the cache listener using the
	 * inherited tenderProject and supplier fields; if it is still null, both lists stay empty.
	 * Setting checkResult to null forces getCheckResult to rebuild its summary from the new error
	 * list.
	 */
	@Override
	public void startCheck(ConstructProject constructProject) {
		checkResultTreeList.clear();
		checkResultErrorList.clear();
		this.checkResult = null;
		if (constructProject == null) {
			constructProject = this.getCacheListener().getSupplierConstructProject(tenderProject.getId(), supplier.getId());
		}
		if (constructProject != null) {
			BigDecimal totalPrice = constructProject.getTotal(); //工程总报价
			BigDecimal sumTotalPrice = BigDecimal.ZERO;
			//计算单项工程的合价
			List<ConstructProject> singleConstructionList = constructProject.getChildProjectList();
			if (singleConstructionList != null) {
				for(ConstructProject singleConstruction : singleConstructionList) {
					BigDecimal singlePrice = singleConstruction.getTotal(); //单项报价
					// Running sum of the single-project totals. For example, totals of 60 and 30
					// make 90, which later becomes the total node's countPrice and is set beside
					// the declared project total.
					sumTotalPrice = BigDecimalUtils.add(sumTotalPrice, singlePrice);
					BigDecimal sumSinglePrice =  BigDecimal.ZERO; //用于累加单位工程报价
					//新建单项工程 结算对象
					ArithmeticErrorCheckResult singleResult = new ArithmeticErrorCheckResult(this.getEvaluationStep());
					//计算单位工程的合价
					List<ConstructProject> unitConstructionList = singleConstruction.getChildProjectList();
					if(unitConstructionList != null) {
						for(ConstructProject unitConstruction : unitConstructionList) {
							BigDecimal unitPrice = unitConstruction.getTotal();//单位工程报价
							sumSinglePrice = BigDecimalUtils.add(sumSinglePrice, unitPrice);

							//新建单位工程 结算对象
							ArithmeticErrorCheckResult unitResult = new ArithmeticErrorCheckResult(this.getEvaluationStep());
							unitResult.setName(unitConstruction.getProjectName());
							if(tempCheckTotalPrice) {
								unitResult.setName(unitConstruction.getProjectName()+"合价");
							}
							unitResult.setPrice(unitPrice);
							unitResult.setCheckType("03");
							unitResult.setParent(singleResult);

							//分部分项
							ArithmeticErrorCheckResult fbfxResult = new ArithmeticErrorCheckResult(this.getEvaluationStep());
							fbfxResult.setName("分部分项");
							fbfxResult.setParent(unitResult);
							fbfxResult.setCheckType("04");
							fbfxResult.setOpinion("");
							unitResult.addChild(fbfxResult);
							long startTime = System.currentTimeMillis();
							LOG.debug("开始获取"+this.supplier.getSupplierName()+"  "+unitConstruction.getProjectName()+"分部分项清单");
							// Lines are fetched per unit project from the cache, so this list
							// holds only the current unit's lines, and the projectId filter in
							// checkBillTable keeps them all.
							List<BillTable> billTableTempList = this.getCacheListener().getSupplierUnitConstructBillTableList(tenderProject.getId(),supplier.getId(), unitConstruction);
							checkBillTable(fbfxResult ,unitConstruction.getId(),billTableTempList);
							LOG.debug(supplier.getSupplierName()+"  "+unitConstruction.getProjectName()+"分部分项清单  "+billTableTempList.size()+"   用时：\t"+DateUtils.timeSpan(System.currentTimeMillis()-startTime));
							//措施项目
							ArithmeticErrorCheckResult csxmResult = new ArithmeticErrorCheckResult(this.getEvaluationStep());
							csxmResult.setName("单价措施");
							csxmResult.setParent(unitResult);
							csxmResult.setCheckType("04");
							csxmResult.setOpinion("");
							unitResult.addChild(csxmResult);
							startTime = System.currentTimeMillis();
							LOG.debug("开始获取"+this.supplier.getSupplierName()+"  "+unitConstruction.getProjectName()+"措施清单");
							List<MeasureTable> measureTableTempList = this.getCacheListener().getSupplierUnitConstructMeasureTableList(tenderProject.getId(), supplier.getId(), unitConstruction);
							// The size is logged before checkMeasureTable runs, so a null list
							// from the cache fails here, ahead of the check.
							LOG.debug(supplier.getSupplierName()+"  "+unitConstruction.getProjectName()+"措施清单  "+measureTableTempList.size()+"  用时：\t"+DateUtils.timeSpan(System.currentTimeMillis()-startTime));
							checkMeasureTable(csxmResult ,unitConstruction.getId(),measureTableTempList);
							singleResult.addChild(unitResult);
						}
					}
					singleResult.setPrice(singlePrice);
					singleResult.setName(singleConstruction.getProjectName()+"合价");
					singleResult.setCountPrice(sumSinglePrice);
					singleResult.setCheckType("02");
					singleResult.setOpinion("单项工程报价=单位工程报价之和");
					// Single-project nodes are top-level entries of the tree, and unit nodes hang
					// beneath them as children.
					checkResultTreeList.add(singleResult);
					if(tempCheckTotalPrice && !singleResult.isReasonable()) {
						checkResultErrorList.add(singleResult);
					}
				}
			}
			ArithmeticErrorCheckResult totalResult = new ArithmeticErrorCheckResult(this.getEvaluationStep());
			totalResult.setPrice(totalPrice);
			totalResult.setName("工程总报价");
			totalResult.setOpinion("工程总报价=单项工程报价之和");
			totalResult.setCountPrice(sumTotalPrice);
			totalResult.setCheckType("01");
			if(tempCheckTotalPrice) {
				// Inserted at index 0 so that the project total comes before the single-project
				// nodes that were already added.
				checkResultTreeList.add(0, totalResult);
			}
			if(tempCheckTotalPrice && !totalResult.isReasonable()) {
				checkResultErrorList.add(0, totalResult);
			}
		}
	}
	
	
	
	/**
	 * If no project is given but a result is, the given result is adopted as the cached summary
	 * and the lists stay empty. Otherwise the checker loads all bill and measure lines for the
	 * supplier in two queries and reuses them for every unit, which avoids one query per unit
	 * project. Unlike startCheck, it always adds and flags the total, single-project and unit
	 * nodes, whatever tempCheckTotalPrice says.
	 */
	public void check2(TenderProjectEntity tenderProject, Supplier supplier, EvaluationStep evaluationStep,
            DictionaryValue dictionaryValue, ConstructProject constructProject, CacheDataClass cacheDataClass,
            CheckResult checkResult) {
	    checkResultTreeList.clear();
        checkResultErrorList.clear();
        
        if (constructProject == null && checkResult != null) {
            this.checkResult = checkResult;
            return;
        }
        if (constructProject != null) {
            BigDecimal totalPrice = constructProject.getTotal(); //工程总报价
            BigDecimal sumTotalPrice = BigDecimal.ZERO;
            //计算单项工程的合价
            List<ConstructProject> singleConstructionList = constructProject.getChildProjectList();
            if (singleConstructionList != null) {
                
                long startTime = System.currentTimeMillis();
                // Loaded only when there are single projects, so a project without children
                // triggers no line queries at all.
                billTableTempList = billTableService.getAllBillTableQDList(tenderProject.getId(),supplier.getId());
                LOG.debug(supplier.getId()+"check-： getAllBillTableQDList	"+DateUtils.timeSpan(System.currentTimeMillis()-startTime));
                measureTableTempList = measureTableService.getAllMeasureTableQDList(tenderProject.getId(), supplier.getId(), "00");
                // startTime is not reset after the first load, so this figure covers the bill load
                // and the measure load together.
                LOG.debug(supplier.getId()+"check-： getAllMeasureTableQDList	"+DateUtils.timeSpan(System.currentTimeMillis()-startTime));
                
                
                for(ConstructProject singleConstruction : singleConstructionList) {
                    BigDecimal singlePrice = singleConstruction.getTotal(); //单项报价
                    sumTotalPrice = BigDecimalUtils.add(sumTotalPrice, singlePrice);
                    BigDecimal sumSinglePrice =  BigDecimal.ZERO; //用于累加单位工程报价
                    //新建单项工程 结算对象
                    ArithmeticErrorCheckResult singleResult = new ArithmeticErrorCheckResult(this.getEvaluationStep());
                    //计算单位工程的合价
                    List<ConstructProject> unitConstructionList = singleConstruction.getChildProjectList();
                    if(unitConstructionList != null) {
                        for(ConstructProject unitConstruction : unitConstructionList) {
                            BigDecimal unitPrice = unitConstruction.getTotal();//单位工程报价
                            sumSinglePrice = BigDecimalUtils.add(sumSinglePrice, unitPrice);
                            // Unit nodes are checked here as well as their parents, and a failing
                            // unit node lands in the error list before its own lines do.
                            BigDecimal sumUnitPrice = getUnitConstructionSumary(unitConstruction);
                            
                            //新建单位工程 结算对象
                            ArithmeticErrorCheckResult unitResult = new ArithmeticErrorCheckResult(this.getEvaluationStep());
                            unitResult.setName(unitConstruction.getProjectName()+"合价");
                            unitResult.setPrice(unitPrice);
                            unitResult.setCheckType("03");
                            unitResult.setCountPrice(sumUnitPrice);
                            unitResult.setParent(singleResult);
                            unitResult.setOpinion("单位工程报价=分部分项报价+措施项目报价+其他项目报价+规费+税金");
                            if(!unitResult.isReasonable()) {
                                checkResultErrorList.add(unitResult);
                            }
                            //分部分项
                            ArithmeticErrorCheckResult fbfxResult = new ArithmeticErrorCheckResult(this.getEvaluationStep());
                            fbfxResult.setName("分部分项");
                            fbfxResult.setParent(unitResult);
                            fbfxResult.setCheckType("04");
                            fbfxResult.setOpinion("");
                            unitResult.addChild(fbfxResult);
                            checkBillTable(fbfxResult ,unitConstruction.getId(),billTableTempList);
                            //措施项目
                            ArithmeticErrorCheckResult csxmResult = new ArithmeticErrorCheckResult(this.getEvaluationStep());
                            csxmResult.setName("单价措施");
                            csxmResult.setParent(unitResult);
                            // Here the measure node gets type "05", which keeps it distinct from
                            // the "04" bill node under the same unit.
                            csxmResult.setCheckType("05");
                            csxmResult.setOpinion("");
                            unitResult.addChild(csxmResult);
                            checkMeasureTable(csxmResult ,unitConstruction.getId(),measureTableTempList);
                            singleResult.addChild(unitResult);
                        }
                    }
                    singleResult.setPrice(singlePrice);
                    singleResult.setName(singleConstruction.getProjectName()+"合价");
                    singleResult.setCountPrice(sumSinglePrice);
                    singleResult.setCheckType("02");
                    singleResult.setOpinion("单项工程报价=单位工程报价之和");
                    checkResultTreeList.add(singleResult);
                    if(!singleResult.isReasonable()) {
                        checkResultErrorList.add(singleResult);
                    }
                }
            }
            ArithmeticErrorCheckResult totalResult = new ArithmeticErrorCheckResult(this.getEvaluationStep());
            totalResult.setPrice(totalPrice);
            totalResult.setName("工程总报价");
            totalResult.setOpinion("工程总报价=单项工程报价之和");
            totalResult.setCountPrice(sumTotalPrice);
            totalResult.setCheckType("01");
            // The total is checked after all the single projects, so it is placed at the front of
            // both lists to keep it first.
            checkResultTreeList.add(0, totalResult);
            if(!totalResult.isReasonable()) {
                checkResultErrorList.add(0, totalResult);
            }
        }

	}

	/**
	 * Uses the inherited check for setup, then builds a flatter tree. The total node and every
	 * single-project node are top-level entries, while bill and measure lines attach directly to
	 * their unit node with no section nodes in between. The sums come from getProjectSummary, and
	 * each unit's lines come from their own service queries, so there is one bill query and one
	 * measure query per unit project.
	 */
	@Override
	public void check(TenderProjectEntity tenderProject, Supplier supplier, EvaluationStep evaluationStep,
			DictionaryValue dictionaryValue) {
		super.check(tenderProject, supplier, evaluationStep, dictionaryValue);
		checkResultTreeList.clear();
		checkResultErrorList.clear();
		ConstructProject constructProject = constructProjectService
				.getAllConstructProject(tenderProject.getId(), supplier.getId());
		if (constructProject != null) {
			BigDecimal totalPrice = constructProject.getTotal(); // 工程总
			BigDecimal sumTotalPrice = getProjectSummary(constructProject);
			// 新建工程总报价 结算对象
			ArithmeticErrorCheckResult totalResult = new ArithmeticErrorCheckResult(this.getEvaluationStep());
			totalResult.setPrice(totalPrice);
			totalResult.setName("工程总报价");
			totalResult.setOpinion("工程总报价=单项工程报价之和");
			totalResult.setCountPrice(sumTotalPrice);
			checkResultTreeList.add(totalResult);
			// The total is checked before any single project, so when it fails it comes first in
			// the error list without needing an index-0 insert.
			if (!totalResult.isReasonable()) {
				checkResultErrorList.add(totalResult);
			}
			// 计算单项工程的合价
			List<ConstructProject> singleConstructionList = constructProject.getChildProjectList();
			if (singleConstructionList != null) {
				for (ConstructProject singleConstruction : singleConstructionList) {
					BigDecimal singlePrice = singleConstruction.getTotal(); // 单项报价
					BigDecimal sumSinglePrice = getProjectSummary(singleConstruction);
					// 新建单项工程 结算对象
					ArithmeticErrorCheckResult singleResult = new ArithmeticErrorCheckResult(this.getEvaluationStep());
					singleResult.setPrice(singlePrice);
					singleResult.setName(singleConstruction.getProjectName() + "合价");
					singleResult.setCountPrice(sumSinglePrice);
					singleResult.setOpinion("单项工程报价=单位工程报价之和");
					checkResultTreeList.add(singleResult);
					if (!singleResult.isReasonable()) {
						checkResultErrorList.add(singleResult);
					}
					// 计算单位工程的合价
					List<ConstructProject> unitConstructionList = singleConstruction.getChildProjectList();
					if (unitConstructionList != null) {
						for (ConstructProject unitConstruction : unitConstructionList) {
							BigDecimal unitPrice = unitConstruction.getTotal();// 单位工程报价
							BigDecimal sumUnitPrice = getUnitConstructionSumary(unitConstruction);
							// 新建单位工程 结算对象
							ArithmeticErrorCheckResult unitResult = new ArithmeticErrorCheckResult(
									this.getEvaluationStep());
							unitResult.setName(unitConstruction.getProjectName() + "合价");
							unitResult.setPrice(unitPrice);
							unitResult.setCountPrice(sumUnitPrice);
							unitResult.setParent(singleResult);
							unitResult.setOpinion("单位工程报价=分部分项报价+措施项目报价+其他项目报价+规费+税金");
							if (!unitResult.isReasonable()) {
								checkResultErrorList.add(unitResult);
							}
							checkBillTable(unitResult, unitConstruction.getId());
							checkMeasureTable(unitResult, unitConstruction.getId());
							singleResult.addChild(unitResult);
						}
					}
				}
			}
		}
	}

    /**
     * Filters a preloaded list down to one unit project's lines and attaches one result per
     * matching line under the given node. projectId must not be null, because equals is called on
     * it. For a line with quantity 2.5 and price 40, countPrice is the product 100 and price is
     * the line's stated total; the line is flagged when isReasonable() is false.
     */
    private void checkBillTable(ArithmeticErrorCheckResult parentCheckResult,String projectId,List<BillTable> billTableList) {
        List<BillTable> temp = new ArrayList();
        for (BillTable billtable : billTableList) {
            if (projectId.equals(billtable.getProjectId())) {
                BigDecimal quantity = billtable.getQuantity();
                BigDecimal price = billtable.getPrice();
                BigDecimal total = billtable.getTotal();
                BigDecimal sumTotal = BigDecimalUtils.mul(quantity, price);
                ArithmeticErrorCheckResult qdResult = new ArithmeticErrorCheckResult(this.getEvaluationStep());
                qdResult.setPrice(total);
                qdResult.setName(billtable.getBillName());
                qdResult.setCountPrice(sumTotal);
                qdResult.setParent(parentCheckResult);
                qdResult.setOpinion("清单合价=清单单价*清单工程量");
                if (!qdResult.isReasonable()) {
                    checkResultErrorList.add(qdResult);
                }
                parentCheckResult.addChild(qdResult);
            }else {
                temp.add(billtable);
            }
        }
        
    }
    
    /**
     * Works like the bill version, but over measure lines and taking the name from getMeasureName.
     * It is called with the per-unit cached list from startCheck and with the supplier-wide list
     * from check2.
     */
    private void checkMeasureTable(ArithmeticErrorCheckResult parentCheckResult,String projectId,List<MeasureTable> billTableList) {
        List<MeasureTable> temp = new ArrayList<>();
        for (MeasureTable measureTable : billTableList) {
            if (projectId.equals(measureTable.getProjectId())) {
                BigDecimal quantity = measureTable.getQuantity();
                BigDecimal price = measureTable.getPrice();
                BigDecimal total = measureTable.getTotal();
                BigDecimal sumTotal = BigDecimalUtils.mul(quantity, price);
                ArithmeticErrorCheckResult qdResult = new ArithmeticErrorCheckResult(this.getEvaluationStep());
                qdResult.setName(measureTable.getMeasureName());
                qdResult.setPrice(total);
                qdResult.setCountPrice(sumTotal);
                qdResult.setParent(parentCheckResult);
                qdResult.setOpinion("清单合价=清单单价*清单工程量");
                if (!qdResult.isReasonable()) {
                    checkResultErrorList.add(qdResult);
                }
                parentCheckResult.addChild(qdResult);
            }else {
                temp.add(measureTable);
            }
        }
        
    }
	
	
	/**
	 * Queries one unit project's bill lines directly and checks each of them the same way, with no
	 * filtering because the query is already scoped to the project.
	 */
	private void checkBillTable(ArithmeticErrorCheckResult parentCheckResult, String projectId) {
		List<BillTable> billTableList = billTableService.getBillTableQdList(projectId);
		for (BillTable qd : billTableList) {
			BigDecimal quantity = qd.getQuantity();
			BigDecimal price = qd.getPrice();
			BigDecimal total = qd.getTotal();
			BigDecimal sumTotal = BigDecimalUtils.mul(quantity, price);
			ArithmeticErrorCheckResult qdResult = new ArithmeticErrorCheckResult(this.getEvaluationStep());
			qdResult.setPrice(total);
			qdResult.setName(qd.getBillName());
			qdResult.setCountPrice(sumTotal);
			qdResult.setParent(parentCheckResult);
			qdResult.setOpinion("清单合价=清单单价*清单工程量");
			if (!qdResult.isReasonable()) {
				checkResultErrorList.add(qdResult);
			}
			parentCheckResult.addChild(qdResult);
		}
	}

	/**
	 * Queries one unit project's measure lines and compares each stated total with quantity times
	 * price, attaching every result to the unit node.
	 */
	private void checkMeasureTable(ArithmeticErrorCheckResult parentCheckResult, String projectId) {
		List<MeasureTable> billTableList = measureTableService.getMeasureTableQdList(projectId);
		for (MeasureTable qd : billTableList) {
			BigDecimal quantity = qd.getQuantity();
			BigDecimal price = qd.getPrice();
			BigDecimal total = qd.getTotal();
			BigDecimal sumTotal = BigDecimalUtils.mul(quantity, price);
			ArithmeticErrorCheckResult qdResult = new ArithmeticErrorCheckResult(this.getEvaluationStep());
			qdResult.setName(qd.getMeasureName());
			qdResult.setPrice(total);
			qdResult.setCountPrice(sumTotal);
			qdResult.setParent(parentCheckResult);
			qdResult.setOpinion("清单合价=清单单价*清单工程量");
			if (!qdResult.isReasonable()) {
				checkResultErrorList.add(qdResult);
			}
			parentCheckResult.addChild(qdResult);
		}
	}

	/**
	 * This counts failing nodes at every level, so one bad line and its mismatching parent total
	 * count as two errors.
	 */
	@Override
	public int getErrorCount() {
		return checkResultErrorList.size();
	}

	/**
	 * 获取投标文件运算错误详细树形结构
	 */
	@Override
	public <T> List<T> getCheckResultDetailTreeList() {
		// Unchecked cast: the caller chooses T, and a wrong choice fails only when elements are
		// used. The internal list itself is returned, so the next check's clear and rebuild change
		// what the caller holds.
		return (List<T>) checkResultTreeList;
	}

	/**
	 * 获取运算错误列表
	 */
	@Override
	public <T> List<T> getCheckResultErrorList() {
		// Returns the live error list under the same unchecked cast, so it is replaced in place
		// whenever another check runs.
		return (List<T>) checkResultErrorList;
	}

	/**
	 * 获取工程下所有类型运算合价
	 */
	private BigDecimal getProjectSummary(ConstructProject constructProject) {
		// Adds up the direct children's totals only, with no recursion into grandchildren.
		// Children of 60, 30 and 10 give 100, and a null child list gives zero.
		List<ConstructProject> childConstructionList = constructProject.getChildProjectList();
		BigDecimal sumSinglePrice = BigDecimal.ZERO;
		if (childConstructionList != null) {
			for (ConstructProject singleConstruction : childConstructionList) {
				BigDecimal price = singleConstruction.getTotal();
				sumSinglePrice = BigDecimalUtils.add(sumSinglePrice, price);
			}
			return sumSinglePrice;
		}
		return sumSinglePrice;
	}

	/**
	 * 获取单位工程下所有类型运算合价
	 */
	private BigDecimal getUnitConstructionSumary(ConstructProject unitConstruction) {
		BigDecimal sumSinglePrice = BigDecimal.ZERO;
		return sumSinglePrice;
	}
	
    /**
     * Replaces the cached summary. Setting null makes the next getCheckResult build a fresh
     * summary from the error list.
     */
    @Override
    public void setCheckResult(CheckResult checkResult) {
        this.checkResult = checkResult;
    }
    
    @Override
    public CheckResult getCheckResult() {
        // Once built or set, the summary is returned as it is, even if a later check changes the
        // error list, until checkResult is cleared again.
        if(this.checkResult != null) {
            return this.checkResult;
        }
        this.checkResult = initCheckResult(this.checkResult);
        if (checkResultErrorList.size() > 0) {
            this.checkResult.setErrorNum(checkResultErrorList.size());
            this.checkResult.setAccessment("02");
            // A HashSet keeps one message per distinct rule, so ten bad lines produce a single
            // "清单合价≠清单单价*清单工程量" entry; the order of several messages is not fixed.
            Set<String> errors = new HashSet();
            for(ArithmeticErrorCheckResult checkResult: checkResultErrorList){
                // Turning "=" into "≠" changes each rule's statement into a statement of its
                // violation.
                errors.add(ObjectUtils.getObjString(checkResult.getOpinion()).replace("=", "≠"));
            }
            // toString yields "[a, b]"; the substring strips the brackets, which leaves "a, b"
            // followed by "。".
            this.checkResult.setCheckResult(errors.toString().substring(1,errors.toString().length()-1)+"。");
        }else {
            this.checkResult.setErrorNum(0);
            this.checkResult.setAccessment("01");
            this.checkResult.setCheckResult("无错误。");
        }
        return this.checkResult;
    }
}
