/*
 * Converts yuan amounts to and from the display unit resolved by PriceUnit.of, formats them, and
 * spells amounts in Chinese capital numerals. A null unit means yuan and an unknown unit passes
 * values through unconverted; getMoneyWidthUnit builds on getMoneyFormatByUnit, which builds on
 * getMoneyByUnit. amountToChinese rounds to cents, writes the yuan part with integerToChinese four
 * digits at a time, then appends jiao and fen.
 */
package com.gx.obe.components.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.gx.obe.components.core.enumeration.CommonEnum.PriceUnit;

/**
 * 金额换算与格式化。金额以元保存；单位为编码（"00" 元、"01" 万元）或名称（"元"、"万元"），null 或 "" 为元。
 * 其他单位（如外币名称、"%"）不换算，按原值显示。所有方法对 null 输入不抛异常。
 */
public class MoneyUtils {

	private static final char[] CN_DIGITS = { '零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖' };
	private static final String[] CN_UNITS = { "", "拾", "佰", "仟" };
	private static final String[] CN_SECTION_UNITS = { "", "万", "亿", "万亿" };

	/** 换算到单位下的数值（元保留 2 位、万元保留 6 位，四舍五入）；null 返回 null */
	public static BigDecimal getMoneyByUnit(BigDecimal money, String unit) {
		if (money == null) {
			return null;
		}
		PriceUnit priceUnit = PriceUnit.of(unit);
		if (priceUnit == null) {
			return money;
		}
		// Example: 12345.678 yuan is 1.234568 in 万元 (scale 6, half up) and 12345.68 in yuan.
		return money.divide(priceUnit.getMultiple(), priceUnit.getScale(), RoundingMode.HALF_UP);
	}

	/**
	 * 换算到单位并格式化，不带单位名称：元固定 2 位小数（1234.50），万元最多 6 位小数并去掉末尾的 0（0.12345）。
	 * 不分组，结果可由 getMoneyFromText 读回。null 返回 ""。
	 */
	public static String getMoneyFormatByUnit(BigDecimal money, String unit) {
		BigDecimal value = getMoneyByUnit(money, unit);
		if (value == null) {
			return "";
		}
		PriceUnit priceUnit = PriceUnit.of(unit);
		// Yuan keeps its fixed two decimals, while 万元 and unknown units go through stripZeros:
		// 15000 yuan in 万元 gives 1.5.
		if (priceUnit == PriceUnit.YUAN) {
			return value.toPlainString();
		}
		return stripZeros(value).toPlainString();
	}

	/** 同 getMoneyFormatByUnit，后接单位名称（如 "1.5万元"）；null 返回 "" */
	public static String getMoneyWidthUnit(BigDecimal money, String unit) {
		if (money == null) {
			return "";
		}
		return getMoneyFormatByUnit(money, unit) + getUnitName(unit);
	}

	/**
	 * 解析按单位输入的金额，返回元（万元时 2.5 得 25000）。忽略空白、千分位逗号、"¥" 和结尾的单位名称；不是数字时返回 null。
	 */
	public static BigDecimal getMoneyFromText(String text, String unit) {
		if (text == null) {
			return null;
		}
		// ASCII and full-width commas and yen signs are removed along with all whitespace, so "
		// 1,234.5 万元" becomes "1234.5万元" before the suffix is cut.
		String t = text.replace(",", "").replace("，", "").replace("¥", "").replace("￥", "").replaceAll("\\s", "");
		if (t.endsWith("万元")) {
			t = t.substring(0, t.length() - 2);
		} else if (t.endsWith("元")) {
			t = t.substring(0, t.length() - 1);
		}
		if (t.isEmpty()) {
			return null;
		}
		BigDecimal value;
		try {
			value = new BigDecimal(t);
		} catch (NumberFormatException e) {
			return null;
		}
		PriceUnit priceUnit = PriceUnit.of(unit);
		// The suffix is cut whatever the unit argument is, so "3元" read with unit 万元 still gives
		// 30000.
		if (priceUnit == null || priceUnit == PriceUnit.YUAN) {
			return value;
		}
		return stripZeros(value.multiply(priceUnit.getMultiple()));
	}

	/** 只保留数字和小数点（如 "￥1,234.5元" 得 "1234.5"）；null 返回 "" */
	public static String extractDigits(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= '0' && c <= '9' || c == '.') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 中文大写金额（四舍五入到分），如 10000 为 "壹万元整"，1234.56 为 "壹仟贰佰叁拾肆元伍角陆分" */
	public static String amountToChinese(double amount) {
		if (Double.isNaN(amount) || Double.isInfinite(amount)) {
			return "";
		}
		// BigDecimal.valueOf uses the double's shortest decimal string, so 1.005 rounds up to 1.01
		// instead of losing the half cent to binary error.
		BigDecimal value = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP);
		StringBuilder sb = new StringBuilder();
		if (value.signum() < 0) {
			sb.append('负');
			value = value.negate();
		}
		long yuan = value.longValue();
		int cents = value.subtract(BigDecimal.valueOf(yuan)).movePointRight(2).intValue();
		int jiao = cents / 10;
		int fen = cents % 10;
		if (yuan > 0) {
			sb.append(integerToChinese(yuan)).append('元');
		}
		if (jiao == 0 && fen == 0) {
			if (yuan == 0) {
				sb.append("零元");
			}
			sb.append('整');
			return sb.toString();
		}
		if (jiao > 0) {
			sb.append(CN_DIGITS[jiao]).append('角');
		} else if (yuan > 0) {
			sb.append('零');
		}
		if (fen > 0) {
			sb.append(CN_DIGITS[fen]).append('分');
		} else {
			sb.append('整');
		}
		return sb.toString();
	}

	/** 单位名称：元、万元，其他单位原样 */
	private static String getUnitName(String unit) {
		PriceUnit priceUnit = PriceUnit.of(unit);
		return priceUnit == null ? unit.trim() : priceUnit.getName();
	}

	private static BigDecimal stripZeros(BigDecimal value) {
		BigDecimal stripped = value.stripTrailingZeros();
		// stripTrailingZeros turns 25000 into 2.5E+4 with a negative scale, so setScale(0) brings
		// back a plain 25000.
		return stripped.scale() < 0 ? stripped.setScale(0) : stripped;
	}

	/** 正整数的大写（如 10005 为 "壹万零伍"） */
	private static String integerToChinese(long number) {
		StringBuilder result = new StringBuilder();
		long lowerValue = 0;
		long lowerBase = 1;
		int sectionIndex = 0;
		while (number > 0) {
			int section = (int) (number % 10000);
			if (section != 0) {
				StringBuilder text = new StringBuilder();
				boolean zero = false;
				for (int pos = 3; pos >= 0; pos--) {
					// Digits are read from thousands down; a zero gap is written as one 零 only if
					// something was already written and a nonzero digit follows, so 1005 gives
					// 壹仟零伍.
					int digit = section / (int) Math.pow(10, pos) % 10;
					if (digit == 0) {
						zero = text.length() > 0;
					} else {
						if (zero) {
							text.append('零');
							zero = false;
						}
						text.append(CN_DIGITS[digit]).append(CN_UNITS[pos]);
					}
				}
				text.append(CN_SECTION_UNITS[Math.min(sectionIndex, CN_SECTION_UNITS.length - 1)]);
				// lowerValue holds the digits already handled below this group; when they are
				// nonzero but shorter than a full four-digit group, 零 follows this group's suffix,
				// so 10005 gives 壹万零伍.
				if (lowerValue > 0 && lowerValue < lowerBase / 10) {
					text.append('零');
				}
				result.insert(0, text);
			}
			lowerValue += section * lowerBase;
			lowerBase *= 10000;
			number /= 10000;
			sectionIndex++;
		}
		return result.toString();
	}
}
