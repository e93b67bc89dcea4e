/*
 * Logs exceptions that end a thread.
 */
package shz.spring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程未捕获异常处理,创建时设为默认处理器
 */
public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final Logger log = LoggerFactory.getLogger(DefaultUncaughtExceptionHandler.class);

	/**
	 * Registration is JVM-wide and replaces any earlier default, so the last instance built wins.
	 */
	public DefaultUncaughtExceptionHandler() {
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// SLF4J takes the trailing Throwable as the exception, so the stack trace is logged.
		log.error("线程{}未捕获异常", t.getName(), e);
	}
}
