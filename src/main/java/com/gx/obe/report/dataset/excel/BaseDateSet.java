/*
 * Base for Excel report data sets: a caller gives the tender project to init, then asks a subclass
 * for its list of data sets. Each subclass builds every data set through getBaseDataSet, so each
 * one starts with the project's number and name plus the template parameters. The three service
 * fields are created once per instance for subclasses to query.
 */
package com.gx.obe.report.dataset.excel;

import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.report.excel.ReportDataSet;

import java.util.List;
import java.util.Map;

/**
 * Excel 报表数据集的基类：子类按模板参数生成一个或多个数据集（每个数据集生成一个报表文件）。
 */
public abstract class BaseDateSet {
	protected TenderProjectEntity tenderProjectEntity;
	protected EvaluationStepService evaluationStepService = new EvaluationStepService();
	protected EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	protected SupplierService supplierService = new SupplierService();

	/**
	 * 设置报表所属的招标项目
	 */
	public void init(TenderProjectEntity tenderProjectEntity) {
		this.tenderProjectEntity = tenderProjectEntity;
	}

	/**
	 * 新数据集，预先放入模板参数和项目的编号、名称（tenderNo、tenderName）
	 */
	protected ReportDataSet getBaseDataSet(Map<String, String> params) {
		ReportDataSet dataSet = new ReportDataSet();
		// When init was not called or was given null, the data set carries only the template
		// parameters.
		if (tenderProjectEntity != null) {
			dataSet.putParam("tenderNo", tenderProjectEntity.getTenderNo());
			dataSet.putParam("tenderName", tenderProjectEntity.getTenderName());
		}
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				dataSet.putParam(entry.getKey(), entry.getValue());
			}
		}
		return dataSet;
	}

	/**
	 * 生成数据集
	 * @param params 模板参数
	 * @param enums  模板中的枚举定义
	 */
	public abstract List<ReportDataSet> getDateSetList(Map<String, String> params, Map<String, String> enums);
}
