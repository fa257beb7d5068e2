/*
 * Answers whether a company name appears in the area supplier list loaded from the AreaSupplier
 * store, optionally limited to one area code.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.str;

import com.google.gson.JsonObject;

/**
 * 区内企业名单（AreaSupplier.json：companyName、areaCode）
 */
public class AreaSupplierService {

	private static final JsonStore<JsonObject> STORE = JsonStore.raw("AreaSupplier");

	/**
	 * 企业是否在区内企业名单中（名称去空格后相同）。
	 *
	 * @param areaCode 区域编码，为 null 时不限区域
	 */
	public boolean hasSupplier(String companyName, String areaCode) {
		if (companyName == null || companyName.trim().isEmpty()) {
			return false;
		}
		String name = companyName.trim();
		// Both names are trimmed before comparing, but areaCode is compared exactly. Any matching
		// row counts, so duplicate list entries do not change the answer.
		return STORE.count(row -> name.equals(trim(str(row, "companyName"))) && (areaCode == null || areaCode.equals(str(row, "areaCode")))) > 0;
	}

	private static String trim(String s) {
		return s == null ? null : s.trim();
	}
}
