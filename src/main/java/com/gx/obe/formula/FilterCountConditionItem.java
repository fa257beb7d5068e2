/*
 * One rule for trimming price samples by count. It holds a bid-count threshold, whether a count
 * equal to the threshold qualifies, and how many highest and lowest prices to drop.
 */
package com.gx.obe.formula;

import java.io.Serializable;

/**
 * 样本筛选：报价家数多于 morethanCount（include 含等于）时，去掉 filterHighest 个最高价和 filterLowest 个最低价。
 */
public class FilterCountConditionItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All three counts start at 0, and no range is enforced here, either against negative values
	 * or against the number of bids.
	 */
	private int morethanCount;
	private boolean include;
	private int filterHighest;
	private int filterLowest;

	public FilterCountConditionItem() {
	}

	public int getMorethanCount() {
		return morethanCount;
	}

	public void setMorethanCount(int morethanCount) {
		this.morethanCount = morethanCount;
	}

	public boolean isInclude() {
		return include;
	}

	public void setInclude(boolean include) {
		this.include = include;
	}

	public int getFilterHighest() {
		return filterHighest;
	}

	public void setFilterHighest(int filterHighest) {
		this.filterHighest = filterHighest;
	}

	public int getFilterLowest() {
		return filterLowest;
	}

	public void setFilterLowest(int filterLowest) {
		this.filterLowest = filterLowest;
	}
}
