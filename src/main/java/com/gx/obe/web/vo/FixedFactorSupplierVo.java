/*
 * Serializable bean that names one supplier in fixed-grade scoring by its id and a display name,
 * with no checks on either field.
 */
package com.gx.obe.web.vo;

import java.io.Serializable;

/**
 * 定档评分中参与定档的供应商。以 JSON 保存在步骤参数 PARAM_FIXED_FACTOR_SUPPLIER_LIST 中。
 */
public class FixedFactorSupplierVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String supplierId;
	private String name;

	public FixedFactorSupplierVo() {
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
