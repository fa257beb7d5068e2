/*
 * Writes one debug line naming a class through that class's log4j logger, only when debug is
 * enabled.
 */
package com.gx.obe.util.utils;

import org.apache.log4j.Logger;

/**
 * 调试日志：记录界面类的创建
 */
public class LogUtils {

	/** 在构造方法开头调用，记录一条 debug 日志 */
	public static void logClass(Class<?> cls) {
		if (cls == null) {
			return;
		}
		Logger logger = Logger.getLogger(cls);
		if (logger.isDebugEnabled()) {
			logger.debug("create " + cls.getName());
		}
	}
}
