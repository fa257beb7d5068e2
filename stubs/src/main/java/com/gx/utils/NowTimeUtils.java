// Stand-in for the outside time library (server-synchronised time originally): the real time of this machine.
package com.gx.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 当前时间（本机时钟）。
 */
public final class NowTimeUtils {

	private NowTimeUtils() {
	}

	public static Date getNowDate() {
		return new Date();
	}

	/** 当前时间，yyyy-MM-dd HH:mm:ss */
	public static String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
