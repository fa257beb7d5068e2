/*
 * Null-tolerant equality, plus conversions of arbitrary objects to String, BigDecimal, int, double
 * and boolean. getIntValue for non-Number input, getDoubleValue and the scaled getObjBigDecimal
 * all go through getObjBigDecimal, which returns null instead of throwing on blank or unparseable
 * text. Each caller turns that null into its default or passes it on.
 */
package com.gx.obe.util.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 对象空值安全的比较与转换
 */
public class ObjectUtils {

	/**
	 * 空值安全的比较，两者都为 null 时相等
	 */
	public static boolean equals(Object a, Object b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		return a.equals(b);
	}

	/**
	 * 转为字符串，null 返回 ""；BigDecimal 以普通记数法输出
	 */
	public static String getObjString(Object obj) {
		if (obj == null) {
			return "";
		}
		if (obj instanceof BigDecimal) {
			return ((BigDecimal) obj).toPlainString();
		}
		return obj.toString();
	}

	/**
	 * 转为字符串，null 或空串时返回默认值
	 */
	public static String getObjString(Object obj, String def) {
		String value = getObjString(obj);
		// A value whose toString is empty also gets the default, not only null.
		return value.isEmpty() ? def : value;
	}

	/**
	 * 转为 BigDecimal，空值或非数字返回 null
	 */
	public static BigDecimal getObjBigDecimal(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof BigDecimal) {
			return (BigDecimal) obj;
		}
		if (obj instanceof Integer || obj instanceof Long || obj instanceof Short || obj instanceof Byte) {
			// Integral wrappers convert exactly through their long value without parsing text.
			// Double, Float and other types fall through to parsing their toString, so Double.NaN
			// ends as null.
			return BigDecimal.valueOf(((Number) obj).longValue());
		}
		String text = obj.toString().trim();
		if (text.isEmpty()) {
			return null;
		}
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 转为 BigDecimal 并按四舍五入保留 scale 位小数，空值或非数字返回 null
	 */
	public static BigDecimal getObjBigDecimal(Object obj, int scale) {
		BigDecimal value = getObjBigDecimal(obj);
		return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
	}

	/**
	 * 转为 int，空值或非整数返回默认值（"3.0" 之类整数值的小数也可转换）
	 */
	public static int getIntValue(Object obj, int def) {
		// Any Number is narrowed with intValue, which truncates: 3.7 gives 3. The string "3.7", by
		// contrast, fails intValueExact and gives def.
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		BigDecimal value = getObjBigDecimal(obj);
		if (value == null) {
			return def;
		}
		try {
			return value.intValueExact();
		} catch (ArithmeticException e) {
			return def;
		}
	}

	/**
	 * 转为 double，空值或非数字返回默认值
	 */
	public static double getDoubleValue(String text, double def) {
		BigDecimal value = getObjBigDecimal(text);
		return value == null ? def : value.doubleValue();
	}

	/**
	 * 转为 boolean：Boolean 取其值，字符串 "true"（忽略大小写）为 true，其余为 false
	 */
	public static boolean getObjBoolean(Object obj) {
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		}
		return obj != null && "true".equalsIgnoreCase(obj.toString().trim());
	}
}
