/*
 * Ranks a value against a list copied at construction. Each non-null value strictly better than it
 * counts once, so ties share a rank.
 */
package com.gx.obe.util.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数值排名（竞争排名：相等的值名次相同，其后的名次跳过并列的个数，如 1,1,3）。
 */
public class SortUtils {

	private final List<Double> values;
	private final boolean desc;

	/** 按从高到低排名（分数越高名次越前） */
	public SortUtils(List<Double> values) {
		this(values, true);
	}

	/**
	 * @param desc true 从高到低排名，false 从低到高排名
	 */
	public SortUtils(List<Double> values, boolean desc) {
		this.values = values == null ? new ArrayList<Double>() : new ArrayList<Double>(values);
		this.desc = desc;
	}

	/** value 的名次：排在它前面的值的个数加 1 */
	public int getSortNo(double value) {
		// Example, descending over 90, 85, 85, 70: 85 has one better value and ranks 2, and 70 has
		// three and ranks 4.
		int better = 0;
		for (Double v : values) {
			if (v == null) {
				continue;
			}
			int cmp = Double.compare(v, value);
			if (desc ? cmp > 0 : cmp < 0) {
				better++;
			}
		}
		return better + 1;
	}
}
