/*
 * Spells a long in Chinese numerals by cutting it into four-digit sections from the low end. Each
 * non-zero section is spelled by sectionToChinese, given its section unit and prepended to the
 * result. A 零 is inserted where the part below has a gap, and a leading 一十 is shortened at the
 * end.
 */
package com.gx.obe.util.utils;

/**
 * 阿拉伯数字转中文数字（1 -> 一，10 -> 十，11 -> 十一，21 -> 二十一，105 -> 一百零五）
 */
public class NumericChineseUtils {

	private static final char[] DIGITS = { '零', '一', '二', '三', '四', '五', '六', '七', '八', '九' };
	private static final String[] UNITS = { "", "十", "百", "千" };
	private static final String[] SECTION_UNITS = { "", "万", "亿", "万亿", "亿亿" };

	public static String getChinese(int number) {
		return getChinese((long) number);
	}

	public static String getChinese(long number) {
		if (number == 0) {
			return "零";
		}
		if (number < 0) {
			return "负" + getChinese(-number);
		}
		StringBuilder result = new StringBuilder();
		long lowerValue = 0; // 已处理的低位数值
		long lowerBase = 1; // 低位的进制（10000 的幂）
		int sectionIndex = 0;
		while (number > 0) {
			int section = (int) (number % 10000);
			if (section != 0) {
				StringBuilder text = new StringBuilder(sectionToChinese(section)).append(SECTION_UNITS[sectionIndex]);
				// 低位不足四位（或中间整节为 0）时补一个零，如 10001 -> 一万零一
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
		String text = result.toString();
		// 十几：一十二 -> 十二
		if (text.startsWith("一十")) {
			text = text.substring(1);
		}
		return text;
	}

	/** 0..9999 */
	private static String sectionToChinese(int section) {
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		// A zero only marks a pending 零 after a non-zero digit and is written before the next
		// non-zero one, so 1005 gives 一千零五 and 1000 gives 一千.
		for (int pos = 3; pos >= 0; pos--) {
			int digit = (section / (int) Math.pow(10, pos)) % 10;
			if (digit == 0) {
				if (sb.length() > 0) {
					zero = true;
				}
			} else {
				if (zero) {
					sb.append('零');
					zero = false;
				}
				sb.append(DIGITS[digit]).append(UNITS[pos]);
			}
		}
		return sb.toString();
	}
}
