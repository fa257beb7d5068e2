/*
 * Reads the award-certificate roll as raw JSON rows. One method returns a certificate's rows as
 * maps, and the other tells whether a supplier is listed under a certificate. Both compare names
 * through same(), which trims both sides and never matches a null.
 */
package com.gx.obe.web.service.award;

import static com.gx.obe.web.service.JsonStore.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gx.obe.web.service.JsonStore;

/**
 * 获奖证书名录（AwardCertificate.json：certificateName、supplierName、awardLevel、awardYear…）
 */
public class AwardCertificateService {

	private static final JsonStore<JsonObject> STORE = JsonStore.raw("AwardCertificate");

	/** 证书名称的名录行（每行为列名 → 值），不为 null */
	public List<Map<String, Object>> getAwardCertificateList(String certificateName) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (JsonObject row : STORE.rows(row -> same(str(row, "certificateName"), certificateName))) {
			// A new anonymous TypeToken per row gives Gson the Map<String, Object> target type.
			list.add(JsonStore.GSON.fromJson(row, new TypeToken<Map<String, Object>>() {
			}.getType()));
		}
		return list;
	}

	/** 投标人是否在该证书的获奖名录中 */
	public boolean isHasSupplier(String supplierName, String certificateName) {
		// Null or blank supplier names return false before any rows are scanned.
		if (supplierName == null || supplierName.trim().isEmpty()) {
			return false;
		}
		return STORE.count(row -> same(str(row, "supplierName"), supplierName) && same(str(row, "certificateName"), certificateName)) > 0;
	}

	/**
	 * Example: " A " equals "A"; a null on either side never matches, so a null certificateName
	 * matches no row.
	 */
	private static boolean same(String a, String b) {
		return a != null && b != null && a.trim().equals(b.trim());
	}
}
