/*
 * Formats and parses dates with SimpleDateFormat, builds readable durations, and computes
 * month-start and day-end times in the default time zone. A new formatter is created on every
 * call, so no formatter instance is shared between calls.
 */
package com.gx.obe.util.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	/** 时间戳格式 */
	public static final String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/** toDate 依次尝试的格式 */
	private static final String[] PARSE_PATTERNS = { TIMESTAMP_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };

	/** yyyy-MM-dd HH:mm:ss；null 返回 "" */
	public static String getTimestampFormat(Date date) {
		return getFormat(date, TIMESTAMP_PATTERN);
	}

	/** 按格式输出；null 返回 "" */
	public static String getFormat(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 解析 yyyy-MM-dd HH:mm:ss（也接受 yyyy-MM-dd HH:mm、yyyy-MM-dd）；无法解析时返回 null */
	public static Date toDate(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		for (String pattern : PARSE_PATTERNS) {
			// Fuller patterns come first because parse stops at the end of the pattern and ignores
			// trailing text; non-lenient mode rejects out-of-range fields such as month 13.
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			try {
				return format.parse(text.trim());
			} catch (ParseException e) {
				// 尝试下一个格式
			}
		}
		return null;
	}

	/** 当前时间 */
	public static Date now() {
		return new Date();
	}

	/** 可读的时长，如 "1分2秒345毫秒" */
	public static String timeSpan(long millis) {
		StringBuilder sb = new StringBuilder();
		if (millis < 0) {
			sb.append('-');
			millis = -millis;
		}
		// Example: 62,345 ms gives 1 minute, 2 seconds and 345 ms, printed as 1分2秒345毫秒; once a
		// larger unit is non-zero the smaller ones always print, so 3,600,000 ms gives 1小时0分0秒0毫秒.
		long hours = millis / 3600000;
		long minutes = millis / 60000 % 60;
		long seconds = millis / 1000 % 60;
		long ms = millis % 1000;
		if (hours > 0) {
			sb.append(hours).append("小时");
		}
		if (hours > 0 || minutes > 0) {
			sb.append(minutes).append("分");
		}
		if (hours > 0 || minutes > 0 || seconds > 0) {
			sb.append(seconds).append("秒");
		}
		sb.append(ms).append("毫秒");
		return sb.toString();
	}

	/** 相对本月偏移 monthOffset 个月的那个月的第一天 00:00:00（-3 为三个月前） */
	public static Date getBeginDayOfMonth(int monthOffset) {
		Calendar calendar = Calendar.getInstance();
		// The month is shifted before day 1 is set, and Calendar carries the year, so -3 in
		// February gives November of the previous year.
		calendar.add(Calendar.MONTH, monthOffset);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/** 今天 23:59:59 */
	public static Date getDayEnd() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTime();
	}
}
