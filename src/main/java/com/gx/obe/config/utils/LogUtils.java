package com.gx.obe.config.utils;

/**
 * 调试日志：记录界面类的创建（与 com.gx.obe.util.utils.LogUtils 相同）
 */
public class LogUtils {

	/** 在构造方法开头调用，记录一条 debug 日志 */
	public static void logClass(Class<?> cls) {
		com.gx.obe.util.utils.LogUtils.logClass(cls);
	}
}
