/*
 * Builds the data for a Word report that lists the current tender project's suppliers.
 * getWordDataSet reads the suppliers through the inherited supplier service and turns each one
 * into a row map. Each row holds the supplier's name, a running number and the project's tender
 * number. The rows are stored in the inherited report data set under "supplierList", and that same
 * object is returned.
 */
package com.gx.obe.evaluation.step.report;

import com.gx.obe.report.dataset.word.BaseDateSet;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.report.word.WordDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisciplineDataSet extends BaseDateSet {

	public DisciplineDataSet() {
		LogUtils.logClass(DisciplineDataSet.class);
	}

	@Override
	public WordDataSet getWordDataSet() {
		String 	tenderNo		= 	ObjectUtils.getObjString(tenderProject.getTenderNo());
		List<Map<String,Object>> supplierList = new ArrayList<Map<String,Object>>();
		List<Supplier> allSupplierList = supplierService.getAllSupplierList(tenderProject.getId());
		// A null or empty supplier list skips the loop, so "supplierList" is still set, as an
		// empty list.
		if(allSupplierList != null && allSupplierList.size() > 0){
			Map<String, Object> supplierMap;
			int sort = 1;// 序号
			for (Supplier supplier : allSupplierList) {
				supplierMap = new HashMap<String, Object>();
				supplierMap.put("supplierName", supplier.getSupplierName());
				// The number starts at 1 and follows the service's order, so three suppliers get
				// 1, 2 and 3. The tender number is repeated in every row.
				supplierMap.put("sort", sort++);
				supplierMap.put("tenderNo", tenderNo);
				supplierList.add(supplierMap);
			}
		}
		reportDataSet.putParam("supplierList", supplierList);
		return reportDataSet;
	}
}
