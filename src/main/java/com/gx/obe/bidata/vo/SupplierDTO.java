/*
 * Pair of organization id and supplier name, set only in the constructor; SupplierInfoAction shows
 * both and passes them to BidDataAction as query parameters.
 */
package com.gx.obe.bidata.vo;

import java.io.Serializable;

/**
 * 查询企业信息用的供应商（统一社会信用代码/组织机构 id 与名称）。
 */
public class SupplierDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orgId;
	private String supplierName;

	public SupplierDTO(String orgId, String supplierName) {
		this.orgId = orgId;
		this.supplierName = supplierName;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getSupplierName() {
		return supplierName;
	}
}
