/*
 * Builds an in-memory cache that loads engineering projects and their bill-of-quantity lists
 * (sub-item bills, measure lists, rates and supplementary lists) from shared static services on
 * first request, then serves later requests from HashMaps. Each call to createBillCheckerCache
 * returns a new anonymous BillCheckerCache with its own maps, while all instances share the five
 * services. A supplier lookup fetches that supplier's whole list for a tender in one query, stores
 * it, then splits it by project id into per-unit lists, so later calls for other units of that
 * supplier need no query. Every getter is synchronized on the cache instance.
 */
package com.gx.obe.evaluation.step.utils;

import com.gx.obe.evaluation.step.inter.BillCheckerCache;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.web.entity.boq.BillTable;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.ExtraTable;
import com.gx.obe.web.entity.boq.MeasureTable;
import com.gx.obe.web.entity.boq.RatesTable;
import com.gx.obe.web.service.boq.BillTableService;
import com.gx.obe.web.service.boq.ConstructProjectService;
import com.gx.obe.web.service.boq.ExtraTableService;
import com.gx.obe.web.service.boq.MeasureTableService;
import com.gx.obe.web.service.boq.RatesTableService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审核文件缓存工厂
 */
public class BillCheckerCacheUtils {
	/**
	 * 工程项目
	 */
	private static ConstructProjectService constructProjectService = new ConstructProjectService();
	/**
	 * 分部分项清单
	 */
	private static BillTableService billTableService = new BillTableService();
	/**
	 * 施工组织措施清单
	 */
	private static MeasureTableService measureTableService = new MeasureTableService();
	/**
	 * 各种费率表
	 */
	private static RatesTableService ratesTableService = new RatesTableService();
	/**
	 * 补充清单
	 */
	private static ExtraTableService extraTableService = new ExtraTableService();
	/**
	 * 创建缓存
	 */
	public static BillCheckerCache createBillCheckerCache(){
		// The cached state lives only in this object's fields, so callers must keep and reuse the
		// returned instance to benefit. Keys are built by plain concatenation with no separator:
		// tenderId+projectCode for project-wide lists, tenderId+supplierId (plus "00" for
		// measures, or rateType for rates) for a supplier's whole list, and
		// tenderId+supplierId+projectId (plus rateType for rates) for one unit's slice; e.g.
		// tender "T1", supplier "S2", unit "U3" gives "T1S2U3".
		BillCheckerCache cacheListener = new BillCheckerCache() {
			/**
			 * 工程项目
			 */
			ConstructProject constructProject = null;
			/**
			 * 缓存Map
			 * 供应商-工程项目
			 * key:供应商ID
			 * value：工程项目
			 */
			Map<String,ConstructProject> supplierConstructProjectMap = new HashMap<String, ConstructProject>();
			/**
			 * 缓存Map
			 * 工程-分部分项
			 * value:对应工程下的所有分部分项清单列表
			 */
			Map<String, List<BillTable>> billTableMap = new HashMap<String, List<BillTable>>();
			/**
			 * 缓存Map
			 * 工程-施工组织措施
			 * value:对应工程下的所有施工组织措施清单列表
			 */
			Map<String, List<MeasureTable>> measureTableMap = new HashMap<String, List<MeasureTable>>();
			/**
			 * 缓存Map
			 * 供应商-工程-费率
			 * value：工程下的所有费率
			 */
			Map<String, List<RatesTable>> ratesTableeMap = new HashMap<String, List<RatesTable>>();
			/**
			 * 缓存Map
			 * 工程-补充清单
			 * value:对应工程下的所有补充清单列表
			 */
			Map<String, List<ExtraTable>> extraTableMap = new HashMap<String, List<ExtraTable>>();
			
			@Override
			public void clearCache() {
				// Empties the supplier-project, bill, measure and rates maps so the next lookups
				// on them query the services again; the constructProject field and extraTableMap
				// are not touched here and keep returning their earlier results.
				supplierConstructProjectMap.clear();
				billTableMap.clear();
				measureTableMap.clear();
				ratesTableeMap.clear();
			}

			@Override
			public synchronized ConstructProject getConstructProject(String tenderId) {
				// Loaded once and kept in the field, so later calls return that same object
				// whatever tenderId they pass; a null result leaves the field null and the next
				// call queries again.
				if(constructProject == null){
					constructProject = constructProjectService.getAllConstructProject(tenderId, null);
				}
				return constructProject;
			}

			@Override
			public synchronized ConstructProject getSupplierConstructProject(String tenderId, String supplierId) {
				// Keyed by supplierId alone; a null from the service is stored but reads back as
				// null, so that supplier is queried again on each call.
				ConstructProject constructProject = supplierConstructProjectMap.get(supplierId);
				if(constructProject == null){
					constructProject = constructProjectService.getAllConstructProject(tenderId, supplierId);
					supplierConstructProjectMap.put(supplierId, constructProject);
				}
				return constructProject;
			}

			@Override
			public synchronized List<BillTable> getProjectUnitConstructBillTableList(String tenderId, ConstructProject unitConstructProject) {
				List<BillTable> billTableList = null;
				// Project-wide key tenderId+projectCode, with no supplier part, so it is shared by
				// all suppliers of the tender.
				billTableList = billTableMap.get(tenderId.concat(unitConstructProject.getProjectCode()));
				if(billTableList == null){
					System.out.println("一次性获取" + unitConstructProject.getProjectName() + "所有单位工程下的分部分项清单");
					long startTime = System.currentTimeMillis();
					billTableList = billTableService.getTenderProjectBillTableQdList(tenderId, unitConstructProject.getProjectCode());
					// A null from the service becomes an empty list before caching, so an empty
					// result is remembered and not re-queried.
					if(billTableList == null){
						billTableList = new ArrayList<BillTable>();
					}
					// Logs the row count and the elapsed milliseconds, formatted by
					// DateUtils.timeSpan.
					System.out.println(("一次性获取" + unitConstructProject.getProjectName()).concat("所有单位工程下的分部分项清单").concat("   ").concat(billTableList.size() + "")
							.concat("  用时：\t") + DateUtils.timeSpan(System.currentTimeMillis() - startTime));
					billTableMap.put(tenderId.concat(unitConstructProject.getProjectCode()), billTableList);
				}
				return billTableList;
			}
			@Override
			public synchronized List<BillTable> getSupplierUnitConstructBillTableList(String tenderId, String supplierId, ConstructProject nuitConstructProject) {
				List<BillTable> billTableList = null;
				// First try this unit's slice; on a miss, fall back to the supplier's whole list
				// and load it if absent.
				billTableList = billTableMap.get(tenderId.concat(supplierId).concat(nuitConstructProject.getId()));
				if(billTableList == null){
					List<BillTable> allBillTableList = billTableMap.get(tenderId.concat(supplierId));
					if(allBillTableList == null){
						System.out.println("一次性获取供应商".concat(supplierId).concat("所有单位工程下的分部分项清单"));
						long startTime = System.currentTimeMillis();
						allBillTableList = billTableService.getAllBillTableQDList(tenderId, supplierId);
						if(allBillTableList == null){
							allBillTableList = new ArrayList<BillTable>();
						}
						
						// The whole list is stored before splitting so that a later request for a
						// unit with no rows finds it and does not query again.
						billTableMap.put(tenderId.concat(supplierId), allBillTableList);
						System.out.println("一次性获取供应商".concat(supplierId).concat("所有单位工程下的分部分项清单").concat("   ").concat(allBillTableList.size() + "")
								.concat("  用时：\t") + DateUtils.timeSpan(System.currentTimeMillis() - startTime));
						
						// Groups rows by getProjectId in service order; e.g. rows with project ids
						// A, A, B under "T1S2" yield "T1S2A" with two rows and "T1S2B" with one.
						for(BillTable billTable : allBillTableList){
							List<BillTable> tempList = billTableMap.get(tenderId.concat(supplierId).concat(billTable.getProjectId()));
							if(tempList == null){
								tempList = new ArrayList<BillTable>();
								billTableMap.put(tenderId.concat(supplierId).concat(billTable.getProjectId()), tempList);
								tempList.add(billTable);
							}else{
								tempList.add(billTable);
							}
						}
					}
					// Re-read after the split; still null when the requested unit had no rows in
					// the supplier's list.
					billTableList = billTableMap.get(tenderId.concat(supplierId).concat(nuitConstructProject.getId()));
				}
				// The empty list returned here is not cached, so each such call builds a new empty
				// list, but without querying, since the whole list is already stored.
				if(billTableList == null){
					billTableList = new ArrayList<BillTable>();
				}
				return billTableList;
			}

			@Override
			public synchronized List<MeasureTable> getProjectUnitConstructMeasureTableList(String tenderId, ConstructProject unitConstructProject) {
				List<MeasureTable> billTableList = null;
				billTableList = measureTableMap.get(tenderId.concat(unitConstructProject.getProjectCode()));
				if(billTableList == null){
					System.out.println("一次性获取" + unitConstructProject.getProjectName() + "所有单位工程下的分措施清单");
					long startTime = System.currentTimeMillis();
					// The project-wide measure query passes "00", yet the cache key does not
					// include it.
					billTableList = measureTableService.getTenderProjectMeasureTableQdList(tenderId, unitConstructProject.getProjectCode(), "00");
					if(billTableList == null){
						billTableList = new ArrayList<MeasureTable>();
					}
					System.out.println(("一次性获取" + unitConstructProject.getProjectName()).concat("所有单位工程下的措施清单").concat("   ").concat(billTableList.size() + "")
							.concat("  用时：\t") + DateUtils.timeSpan(System.currentTimeMillis() - startTime));
					measureTableMap.put(tenderId.concat(unitConstructProject.getProjectCode()), billTableList);
				}
				return billTableList;
			}

			@Override
			public synchronized List<MeasureTable> getSupplierUnitConstructMeasureTableList(String tenderId, String supplierId, ConstructProject unitConstructProject) {
				List<MeasureTable> billTableList = null;
				billTableList = measureTableMap.get(tenderId.concat(supplierId).concat(unitConstructProject.getId()));
				if(billTableList == null){
					// The whole-list key appends "00" to supplierId, matching the "00" passed to
					// the service below.
					List<MeasureTable> allBillTableList = measureTableMap.get(tenderId.concat(supplierId.concat("00")));
					if(allBillTableList == null){
						System.out.println("一次性获取供应商".concat(supplierId).concat("所有单位工程下的措施清单"));
						long startTime = System.currentTimeMillis();
						allBillTableList = measureTableService.getAllMeasureTableQDList(tenderId, supplierId, "00");
						if(allBillTableList == null){
							allBillTableList = new ArrayList<MeasureTable>();
						}
						
						measureTableMap.put(tenderId.concat(supplierId.concat("00")), allBillTableList);
						System.out.println("一次性获取供应商".concat(supplierId).concat("所有单位工程下的措施清单").concat("   ").concat(allBillTableList.size() + "")
								.concat("  用时：\t") + DateUtils.timeSpan(System.currentTimeMillis() - startTime));
						// Same split by project id as for bills, filling the per-unit measure
						// slices.
						for(MeasureTable billTable : allBillTableList){
							List<MeasureTable> tempList = measureTableMap.get(tenderId.concat(supplierId).concat(billTable.getProjectId()));
							if(tempList == null){
								tempList = new ArrayList<MeasureTable>();
								measureTableMap.put(tenderId.concat(supplierId).concat(billTable.getProjectId()), tempList);
								tempList.add(billTable);
							}else{
								tempList.add(billTable);
							}
						}
					}
					billTableList = measureTableMap.get(tenderId.concat(supplierId).concat(unitConstructProject.getId()));
				}
				if(billTableList == null){
					billTableList = new ArrayList<MeasureTable>();
				}
				return billTableList;
			}

			@Override
			public synchronized List<RatesTable> getSupplierUnitConstructRatesTableList(String tenderId, String supplierId, ConstructProject unitConstructProject, String rateType) {
				List<RatesTable> billTableList = null;
				// rateType ends every rates key, so each rate type of a supplier is loaded and
				// split separately.
				billTableList = ratesTableeMap.get(tenderId.concat(supplierId).concat(unitConstructProject.getId()).concat(rateType));
				if(billTableList == null){
					List<RatesTable> allBillTableList = ratesTableeMap.get(tenderId.concat(supplierId).concat(rateType));
					if(allBillTableList == null){
						System.out.println("一次性获取供应商".concat(supplierId).concat("所有单位工程下的费率").concat(rateType));
						long startTime = System.currentTimeMillis();
						// Passes null in the third position and then splits the rows by project id
						// below, so one query per supplier and rateType covers all of that
						// supplier's units.
						allBillTableList = ratesTableService.getRatesTableList(tenderId, supplierId, null, rateType);
						if(allBillTableList == null){
							allBillTableList = new ArrayList<RatesTable>();
						}
						
						ratesTableeMap.put(tenderId.concat(supplierId).concat(rateType), allBillTableList);
						System.out.println("一次性获取供应商".concat(supplierId).concat("所有单位工程下的费率").concat("   ").concat(rateType).concat("      ").concat(allBillTableList.size() + "")
								.concat("  用时：\t") + DateUtils.timeSpan(System.currentTimeMillis() - startTime));
						for(RatesTable billTable : allBillTableList){
							// E.g. tender "T1", supplier "S2", project "P", rateType "R" gives the
							// slice key "T1S2PR".
							List<RatesTable> tempList = ratesTableeMap.get(tenderId.concat(supplierId).concat(billTable.getProjectId()).concat(rateType));
							if(tempList == null){
								tempList = new ArrayList<RatesTable>();
								ratesTableeMap.put(tenderId.concat(supplierId).concat(billTable.getProjectId()).concat(rateType), tempList);
								tempList.add(billTable);
							}else{
								tempList.add(billTable);
							}
						}
					}
					billTableList = ratesTableeMap.get(tenderId.concat(supplierId).concat(unitConstructProject.getId()).concat(rateType));
				}
				if(billTableList == null){
					billTableList = new ArrayList<RatesTable>();
				}
				return billTableList;
			}

			@Override
			public synchronized List<ExtraTable> getProjectUnitConstructExtraTableList(String tenderId, ConstructProject unitConstructProject) {
				List<ExtraTable> extraTableList = null;
				// Project-wide supplementary lists use the same tenderId+projectCode key shape as
				// bills, in a separate map.
				extraTableList = extraTableMap.get(tenderId.concat(unitConstructProject.getProjectCode()));
				if(extraTableList == null){
					extraTableList = extraTableService.getTenderProjectExtraTableQdList(tenderId, unitConstructProject.getProjectCode());
					if(extraTableList == null){
						extraTableList = new ArrayList<ExtraTable>();
					}
					extraTableMap.put(tenderId.concat(unitConstructProject.getProjectCode()), extraTableList);
				}
				return extraTableList;
			}

			@Override
			public synchronized List<ExtraTable> getSupplierUnitConstructExtraTableList(String tenderId, String supplierId, ConstructProject unitConstructProject) {
				List<ExtraTable> extraTableList = null;
				extraTableList = extraTableMap.get(tenderId.concat(supplierId).concat(unitConstructProject.getId()));
				if(extraTableList == null){
					// Same load-whole-then-split pattern as bills, without timing logs.
					List<ExtraTable> allBillTableList = extraTableMap.get(tenderId.concat(supplierId));
					if(allBillTableList == null){
						allBillTableList = extraTableService.getAllExtraTableQDList(tenderId, supplierId);
						if(allBillTableList == null){
							allBillTableList = new ArrayList<ExtraTable>();
						}
						
						extraTableMap.put(tenderId.concat(supplierId), allBillTableList);
						for(ExtraTable billTable : allBillTableList){
							List<ExtraTable> tempList = extraTableMap.get(tenderId.concat(supplierId).concat(billTable.getProjectId()));
							if(tempList == null){
								tempList = new ArrayList<ExtraTable>();
								extraTableMap.put(tenderId.concat(supplierId).concat(billTable.getProjectId()), tempList);
								tempList.add(billTable);
							}else{
								tempList.add(billTable);
							}
						}
					}
					extraTableList = extraTableMap.get(tenderId.concat(supplierId).concat(unitConstructProject.getId()));
				}
				// A unit with no supplementary rows gets a new, uncached empty list.
				if(extraTableList == null){
					extraTableList = new ArrayList<ExtraTable>();
				}
				return extraTableList;
			}
		};
		// The caller owns this instance; a new call creates a fresh, empty cache.
		return cacheListener;
	}
}
