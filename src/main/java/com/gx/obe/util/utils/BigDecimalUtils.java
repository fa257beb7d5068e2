package com.gx.obe.util.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * BigDecimal 运算，空值安全。
 * <ul>
 * <li>add / sub：null 按 0 计；两者都为 null 时结果为 null（累加从 null 开始，全无值时仍为 null）</li>
 * <li>mul：任一为 null 时按 0 计（结果 0）；mulIsNull：任一为 null 时结果为 null</li>
 * <li>div：被除数为 null、除数为 null 或 0 时结果为 null</li>
 * </ul>
 */
public class BigDecimalUtils {

	/** 除法的默认小数位 */
	public static final int DEFAULT_DIV_SCALE = 10;

	public static BigDecimal add(BigDecimal a, BigDecimal b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		return a.add(b);
	}

	public static BigDecimal sub(BigDecimal a, BigDecimal b) {
		if (a == null && b == null) {
			return null;
		}
		if (b == null) {
			return a;
		}
		if (a == null) {
			return b.negate();
		}
		return a.subtract(b);
	}

	public static BigDecimal mul(BigDecimal a, BigDecimal b) {
		if (a == null || b == null) {
			return BigDecimal.ZERO;
		}
		return a.multiply(b);
	}

	/** 任一为 null 时返回 null */
	public static BigDecimal mulIsNull(BigDecimal a, BigDecimal b) {
		if (a == null || b == null) {
			return null;
		}
		return a.multiply(b);
	}

	/**
	 * 除法，按默认小数位四舍五入后去掉末尾的 0（如 100/80 = 1.25，24/0.3 = 80）
	 */
	public static BigDecimal div(BigDecimal a, BigDecimal b) {
		BigDecimal result = div(a, b, DEFAULT_DIV_SCALE);
		if (result == null) {
			return null;
		}
		result = result.stripTrailingZeros();
		return result.scale() < 0 ? result.setScale(0) : result;
	}

	/** 除法，四舍五入保留 scale 位小数 */
	public static BigDecimal div(BigDecimal a, BigDecimal b, int scale) {
		if (a == null || b == null || b.signum() == 0) {
			return null;
		}
		return a.divide(b, scale, RoundingMode.HALF_UP);
	}

	/** 四舍五入保留 scale 位小数；null 返回 null */
	public static BigDecimal round(BigDecimal value, int scale) {
		return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
	}

	/** 空值安全的比较，null 视为最大（升序时排在最后） */
	public static int compareTo(BigDecimal a, BigDecimal b) {
		if (a == null) {
			return b == null ? 0 : 1;
		}
		if (b == null) {
			return -1;
		}
		return a.compareTo(b);
	}

	/** 差的绝对值 |a-b|，null 按 0 计 */
	public static BigDecimal difference(BigDecimal a, BigDecimal b) {
		BigDecimal result = sub(a, b);
		return result == null ? BigDecimal.ZERO : result.abs();
	}

	/** double 值，null 时返回默认值 */
	public static double doubleValue(BigDecimal value, double def) {
		return value == null ? def : value.doubleValue();
	}

	/**
	 * 梯度：|value| 占 |reference| 的比例对应的级数 0..steps（超出时取 steps）。
	 * reference 为 null 或 0 时返回 steps，value 为 null 时返回 0。
	 */
	public static int getGradient(BigDecimal value, BigDecimal reference, int steps) {
		if (reference == null || reference.signum() == 0) {
			return steps;
		}
		if (value == null) {
			return 0;
		}
		BigDecimal ratio = value.abs().divide(reference.abs(), DEFAULT_DIV_SCALE, RoundingMode.HALF_UP);
		int gradient = ratio.multiply(BigDecimal.valueOf(steps)).setScale(0, RoundingMode.HALF_UP).intValue();
		return Math.max(0, Math.min(steps, gradient));
	}
}
