/*
 * Returns a tender's bid regulation clauses from the BidRegulations table, ordered by numeric
 * sortNo with unnumbered rows last.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.eq;

import java.util.List;

import com.gx.obe.web.entity.BidRegulations;

/**
 * 评标规定条款（BidRegulations.json，按 tenderId，sortNo 排序）
 */
public class BidRegulationsService {

	private static final JsonStore<BidRegulations> STORE = JsonStore.of(BidRegulations.class);

	/** 项目的评标规定 */
	public List<BidRegulations> getBidRegulationsListByTenderId(String tenderId) {
		return STORE.list(eq("tenderId", tenderId), JsonStore.byNum("sortNo"));
	}
}
