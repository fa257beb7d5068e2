/*
 * Null-tolerant helpers for collections: emptiness checks, in-place and copying filters,
 * first-match lookup, maps keyed or grouped by a NewMap function, and flattening nested map values
 * into one list. A null collection, list or map is treated as empty instead of throwing.
 */
package com.gx.obe.util.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * 集合工具
 */
public class CollectionUtils {

	/**
	 * 由元素取得 Map 键
	 */
	@FunctionalInterface
	public interface NewMap<K, T> {
		K getKey(T t);
	}

	/** null 或空集合 */
	public static boolean isNull(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/** 非 null 且非空 */
	public static boolean isNotNull(Collection<?> collection) {
		return !isNull(collection);
	}

	/** 就地过滤，只保留满足条件的元素；集合为 null 时不处理 */
	public static <T> void filter(Collection<T> collection, Predicate<? super T> predicate) {
		if (collection == null) {
			return;
		}
		// Removing through the iterator avoids a ConcurrentModificationException; the collection
		// must support remove.
		Iterator<T> iterator = collection.iterator();
		while (iterator.hasNext()) {
			if (!predicate.test(iterator.next())) {
				iterator.remove();
			}
		}
	}

	/** 第一个满足条件的元素，没有时返回 null */
	public static <T> T get(Collection<T> collection, Predicate<? super T> predicate) {
		if (collection == null) {
			return null;
		}
		for (T t : collection) {
			if (predicate.test(t)) {
				return t;
			}
		}
		return null;
	}

	/** 满足条件的元素组成的新列表（不会为 null） */
	public static <T> List<T> getFilterList(Collection<T> collection, Predicate<? super T> predicate) {
		List<T> result = new ArrayList<T>();
		if (collection != null) {
			for (T t : collection) {
				if (predicate.test(t)) {
					result.add(t);
				}
			}
		}
		return result;
	}

	/** 按键建 Map（保持列表顺序），键相同时后者覆盖前者；列表为 null 时返回空 Map */
	public static <K, T> Map<K, T> toHashMap(List<? extends T> list, NewMap<K, ? super T> newMap) {
		// LinkedHashMap keeps the first position of each key; a later duplicate replaces the value
		// but not the position, so keys a, b, a give order a, b with the second a stored.
		Map<K, T> map = new LinkedHashMap<K, T>();
		if (list != null) {
			for (T t : list) {
				map.put(newMap.getKey(t), t);
			}
		}
		return map;
	}

	/** 按键分组（保持列表顺序）；列表为 null 时返回空 Map */
	public static <K, T> Map<K, List<T>> toArrayListHashMap(List<T> list, NewMap<K, T> newMap) {
		// This overload uses a HashMap, so group order follows hashing, while each group's list
		// keeps the input order.
		return toArrayListHashMap(list, newMap, new HashMap<K, List<T>>());
	}

	/** 按键分组，填入并返回 target */
	public static <K, T> Map<K, List<T>> toArrayListHashMap(List<T> list, NewMap<K, T> newMap, Map<K, List<T>> target) {
		if (list != null) {
			for (T t : list) {
				target.computeIfAbsent(newMap.getKey(t), k -> new ArrayList<T>()).add(t);
			}
		}
		return target;
	}

	/** 把 Map 的值展开为列表，值本身是 Map 时递归展开 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> mapToArrayList(Map<?, ?> map) {
		List<T> list = new ArrayList<T>();
		if (map != null) {
			for (Object value : map.values()) {
				// Nested maps are flattened depth first; the cast is unchecked, so a wrong element
				// type only fails where the caller reads the list.
				if (value instanceof Map) {
					list.addAll(CollectionUtils.<T>mapToArrayList((Map<?, ?>) value));
				} else {
					list.add((T) value);
				}
			}
		}
		return list;
	}
}
