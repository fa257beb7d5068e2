/*
 * Dense ranking computed once in the constructor: a sorted copy is split into runs the comparator
 * calls equal, and each element maps to its run number. The identity map gives direct lookup by
 * instance; getSortNo falls back to equals over the groups.
 */
package com.gx.obe.util.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按比较器给列表元素排名（密集排名：相等的元素名次相同，下一个名次加 1，如 1,1,1,2）。
 * 传入的列表本身不被改变。
 */
public class ListSortUtils<T> {

	/** 元素 -> 名次 */
	private final Map<T, Integer> sortNoMap = new IdentityHashMap<T, Integer>();
	/** 下标 i 为名次 i+1 的元素 */
	private final List<List<T>> groupList = new ArrayList<List<T>>();

	public ListSortUtils(List<T> list, Comparator<? super T> comparator) {
		if (list == null || list.isEmpty()) {
			return;
		}
		List<T> sorted = new ArrayList<T>(list);
		Collections.sort(sorted, comparator);
		T previous = null;
		for (int i = 0; i < sorted.size(); i++) {
			T item = sorted.get(i);
			// Example with scores 90, 90, 85 sorted descending: groups [90, 90] and [85], ranks 1,
			// 1, 2.
			if (i == 0 || comparator.compare(previous, item) != 0) {
				groupList.add(new ArrayList<T>());
			}
			groupList.get(groupList.size() - 1).add(item);
			sortNoMap.put(item, groupList.size());
			previous = item;
		}
	}

	/** 元素的名次（从 1 开始），不在列表中时为 0 */
	public int getSortNo(T item) {
		Integer sortNo = sortNoMap.get(item);
		if (sortNo == null) {
			// 不是同一实例时按 equals 查找
			for (int i = 0; i < groupList.size(); i++) {
				if (groupList.get(i).contains(item)) {
					return i + 1;
				}
			}
			return 0;
		}
		return sortNo;
	}

	/** 不同名次的个数 */
	public int getSortCount() {
		return groupList.size();
	}

	/** 名次为 sortNo 的元素（不会为 null） */
	public List<T> getList(int sortNo) {
		if (sortNo < 1 || sortNo > groupList.size()) {
			return new ArrayList<T>();
		}
		// Returns a copy, so callers cannot change the stored groups.
		return new ArrayList<T>(groupList.get(sortNo - 1));
	}
}
