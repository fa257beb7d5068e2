// Stand-in for the outside licence library's clock: the real time of this machine.
package com.gx.security;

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
}
