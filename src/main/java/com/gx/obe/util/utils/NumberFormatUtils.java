/*
 * Prints numbers for display through BigDecimal, either with trailing zeros removed or rounded
 * half-up to a fixed scale. toBigDecimal is the shared converter, and its null (for null, NaN or
 * infinity) becomes an empty string.
 */
package com.gx.obe.util.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字的显示格式，null 显示为 ""
 */
public class NumberFormatUtils {

	/** 显示格式：去掉小数末尾的 0，不用科学记数法（如 2.500 显示为 2.5，100.00 显示为 100） */
	public static String format(Number number) {
		BigDecimal value = toBigDecimal(number);
		if (value == null) {
			return "";
		}
		// Zero is answered directly, so 0.000 at any scale prints as "0".
		if (value.signum() == 0) {
			return "0";
		}
		return value.stripTrailingZeros().toPlainString();
	}

	/** 四舍五入保留正好 scale 位小数（如 2 保留 6 位为 2.000000） */
	public static String format(Number number, int scale) {
		BigDecimal value = toBigDecimal(number);
		if (value == null) {
			return "";
		}
		return value.setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	private static BigDecimal toBigDecimal(Number number) {
		if (number == null) {
			return null;
		}
		if (number instanceof BigDecimal) {
			return (BigDecimal) number;
		}
		if (number instanceof Double || number instanceof Float) {
			double d = number.doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return null;
			}
			// Goes through toString, so 0.1 becomes exactly 0.1 rather than the double's long
			// binary expansion.
			return new BigDecimal(number.toString());
		}
		return new BigDecimal(number.toString());
	}
}
