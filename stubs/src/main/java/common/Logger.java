// Stand-in for the outside logging facade "common.Logger": passes everything on to log4j 1.2.
package common;

/**
 * 日志，委托 log4j。
 */
public final class Logger {
	private final org.apache.log4j.Logger logger;

	private Logger(org.apache.log4j.Logger logger) {
		this.logger = logger;
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(org.apache.log4j.Logger.getLogger(clazz));
	}

	public void error(Object message, Throwable throwable) {
		logger.error(message, throwable);
	}
}
