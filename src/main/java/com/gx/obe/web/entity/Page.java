/*
 * Serializable page holder whose only derived value is the page count, computed on each call from
 * total and size.
 */
package com.gx.obe.web.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 分页查询结果。pages 由 total 与 size 计算。
 */
public class Page<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * current is not checked against getPages.
	 */
	private int current;
	private int size;
	private int total;
	private List<T> records;

	public Page() {
	}

	/**
	 * 总页数；size 未设置（≤0）时为 1 页（有记录时）或 0 页。
	 */
	public int getPages() {
		if (size <= 0) {
			return total > 0 ? 1 : 0;
		}
		// Ceiling division: total 21 and size 10 give (21+9)/10 = 3, total 20 gives 2, and total 0
		// gives 0.
		return (total + size - 1) / size;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<T> getRecords() {
		return records;
	}

	public void setRecords(List<T> records) {
		this.records = records;
	}
}
