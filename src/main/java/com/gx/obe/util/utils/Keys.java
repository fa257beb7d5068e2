/*
 * Composite map key: equality and hash are element-wise, so a new Keys(a, 1) finds an entry stored
 * under another Keys(a, 1).
 */
package com.gx.obe.util.utils;

import java.util.Arrays;

/**
 * 多值组合的 Map 键，按值比较（每次查找都会新建一个 Keys）
 */
public class Keys {

	private final Object[] parts;

	public Keys(Object... parts) {
		// The clone keeps later changes to the caller's array from altering the key's hash.
		this.parts = parts == null ? new Object[0] : parts.clone();
	}

	/** 第 i 个组成部分 */
	public Object get(int i) {
		return parts[i];
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		return obj instanceof Keys && Arrays.equals(parts, ((Keys) obj).parts);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(parts);
	}

	@Override
	public String toString() {
		return Arrays.toString(parts);
	}
}
