/*
 * Base for Word report data sets: init stores the project and builds a fresh WordDataSet holding
 * the project's number and name plus any extra parameters, and a subclass adds its own values and
 * returns that set from getWordDataSet.
 */
package com.gx.obe.report.dataset.word;

import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierService;
import com.report.word.WordDataSet;

import java.util.Map;

/**
 * Word 报表数据集的基类：init 后由子类向 reportDataSet 放入参数并返回。
 */
public abstract class BaseDateSet {
	protected TenderProjectEntity tenderProject;
	protected WordDataSet reportDataSet;
	protected SupplierService supplierService = new SupplierService();

	/**
	 * 设置招标项目并新建数据集，预先放入项目的编号、名称（tenderNo、tenderName）和附加参数
	 * @param params 附加参数，可为 null
	 */
	public void init(TenderProjectEntity tenderProject, Map<String, Object> params) {
		this.tenderProject = tenderProject;
		// Each init call replaces the data set, so values put by an earlier run are dropped;
		// before any init the field is null.
		this.reportDataSet = new WordDataSet();
		if (tenderProject != null) {
			reportDataSet.putParam("tenderNo", tenderProject.getTenderNo());
			reportDataSet.putParam("tenderName", tenderProject.getTenderName());
		}
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				reportDataSet.putParam(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * 填好的数据集
	 */
	public abstract WordDataSet getWordDataSet();
}
