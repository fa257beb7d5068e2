/*
 * Keeps bill tables and measure tables in memory, keyed by string, along with a list of construct
 * project ids handed out in batches. BILLTABLE_MAP belongs to each instance, while the measure
 * map, the id list and both KYE_CONSTRUCT maps are static and shared by all instances. Instance
 * methods lock on the instance; the two static remove methods lock on the class object. init
 * replaces all four maps with empty ones and resets the batch cursor, but leaves the id list
 * unchanged.
 */
package com.gx.obe.evaluation.step.entity;

import com.gx.obe.web.entity.boq.BillTable;
import com.gx.obe.web.entity.boq.MeasureTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 清单表、措施表数据的内存缓存，使用 key，value 结构。 */
public class CacheDataClass {

	/**
	 * Cursor into constructProjectId for batched reads; it is reset to 0 by setConstructProjectId
	 * and by init.
	 */
	private int LOCA = 0;

	public Map<String, List<BillTable>> BILLTABLE_MAP = new HashMap<String, List<BillTable>>();

	/**
	 * Returns the live map rather than a copy, so changes made through it bypass this object's
	 * locking.
	 */
	public synchronized Map<String, List<BillTable>> getBILLTABLE_MAP() {
		return BILLTABLE_MAP;
	}

	public synchronized void setBILLTABLE_MAP(Map<String, List<BillTable>> bILLTABLE_MAP) {
		BILLTABLE_MAP = bILLTABLE_MAP;
	}

	public synchronized void setBILLTABLE_MAP(String key, List<BillTable> list) {
		BILLTABLE_MAP.put(key, list);
	}

	public static Map<String, List<MeasureTable>> MEASURETBALE_MAP = new HashMap<String, List<MeasureTable>>();

	public synchronized Map<String, List<MeasureTable>> getMEASURETBALE_MAP() {
		return MEASURETBALE_MAP;
	}

	public synchronized void setMEASURETBALE_MAP(Map<String, List<MeasureTable>> mEASURETBALE_MAP) {
		MEASURETBALE_MAP = mEASURETBALE_MAP;
	}

	public synchronized void setMEASURETBALE_MAP(String key, List<MeasureTable> list) {
		MEASURETBALE_MAP.put(key, list);
	}

	public static List<String> constructProjectId = new ArrayList<String>();

	public synchronized List<String> getConstructProjectId() {
		return constructProjectId;
	}

	public synchronized void setConstructProjectId(List<String> constructProjectId) {
		// A newly set list is read again from its first element.
		LOCA = 0;
		CacheDataClass.constructProjectId = constructProjectId;
	}

	// 分批获取constructProjectId，每次最多subNumber条
	public synchronized List<String> getConstructProjectId(int subNumber) {
		List<String> templist = new ArrayList<String>();
		// Example with 25 ids and subNumber 10: the calls return ids 0-9 (LOCA 10), then 10-19
		// (LOCA 20), then 20-24 because 25 > 30 is false, leaving LOCA at 25. Later calls return
		// empty lists. Each batch is copied into a new list, so it does not follow later changes
		// to the source.
		if (constructProjectId.size() > LOCA + subNumber) {
			templist.addAll(constructProjectId.subList(LOCA, LOCA + subNumber));
			LOCA = LOCA + subNumber;
		} else {
			templist.addAll(constructProjectId.subList(LOCA, constructProjectId.size()));
			LOCA = constructProjectId.size();
		}
		return templist;
	}

	public static Map<String, List<BillTable>> BILLTABLE_KYE_CONSTRUCT = new HashMap<String, List<BillTable>>();

	public synchronized Map<String, List<BillTable>> getBILLTABLE_KYE_CONSTRUCT() {
		return BILLTABLE_KYE_CONSTRUCT;
	}

	public synchronized void setBILLTABLE_KYE_CONSTRUCT(Map<String, List<BillTable>> bILLTABLE_KYE_CONSTRUCT) {
		BILLTABLE_KYE_CONSTRUCT = bILLTABLE_KYE_CONSTRUCT;
	}

	public synchronized void setBILLTABLE_KYE_CONSTRUCT(String key, List<BillTable> list) {
		BILLTABLE_KYE_CONSTRUCT.put(key, list);
	}

	public static Map<String, List<MeasureTable>> MEASURETBALE_KYE_CONSTRUCT = new HashMap<String, List<MeasureTable>>();

	public synchronized Map<String, List<MeasureTable>> getMEASURETBALE_KYE_CONSTRUCT() {
		return MEASURETBALE_KYE_CONSTRUCT;
	}

	public synchronized void setMEASURETBALE_KYE_CONSTRUCT(Map<String, List<MeasureTable>> mEASURETBALE_KYE_CONSTRUCT) {
		MEASURETBALE_KYE_CONSTRUCT = mEASURETBALE_KYE_CONSTRUCT;
	}

	public synchronized void setMEASURETBALE_KYE_CONSTRUCT(String key, List<MeasureTable> list) {
		MEASURETBALE_KYE_CONSTRUCT.put(key, list);
	}

	/**
	 * As a static synchronized method this locks on the class, not on the instance used by the
	 * setters of the same map.
	 */
	public synchronized static void removeBillTableConstructProjectCacheDataById(String key) {
		BILLTABLE_KYE_CONSTRUCT.remove(key);
	}

	public synchronized static void removeMeasureTableConstructProjectCacheDataById(String key) {
		MEASURETBALE_KYE_CONSTRUCT.remove(key);
	}

	/**
	 * init itself is not synchronized; each setter it calls locks separately, so another thread
	 * may see some maps replaced and others not yet.
	 */
	public void init() {
		CacheDataClass.this.setMEASURETBALE_KYE_CONSTRUCT(new HashMap<String, List<MeasureTable>>());
		CacheDataClass.this.setBILLTABLE_KYE_CONSTRUCT(new HashMap<String, List<BillTable>>());
		CacheDataClass.this.setMEASURETBALE_MAP(new HashMap<String, List<MeasureTable>>());
		CacheDataClass.this.setBILLTABLE_MAP(new HashMap<String, List<BillTable>>());
		LOCA = 0;
	}

}
