/*
 * Static facade that sends each log call to every logger in a shared set installed by setLogger.
 * Each call reads the set once through the synchronized getter, so a replacement takes effect from
 * the next call. With no set, or an empty one, every call does nothing. Single-message calls
 * append the current thread id to the text, while the overloads taking a Throwable pass the
 * message unchanged. Null entries in the set are skipped.
 */
package com.zenrivio.csp.libs.logger;

import java.util.Set;

public class Tracer {

	/**
	 * These take android.util.Log's values, so a level from either class works with isLoggable.
	 */
	public static final int VERBOSE = android.util.Log.VERBOSE;
	public static final int DEBUG = android.util.Log.DEBUG;
	public static final int INFO = android.util.Log.INFO;
	public static final int WARN = android.util.Log.WARN;
	public static final int ERROR = android.util.Log.ERROR;

	/**
	 * setLogger replaces the whole reference and does not copy the set, so later changes the
	 * caller makes to that set are seen here.
	 */
	private static volatile Set<Logger> sLogger;

	public static boolean isLoggable(final String tag, final int level) {
		// Becomes true as soon as one logger accepts the tag and level; loggers later in the
		// iteration are not asked.
		boolean result = false;
		final Set<Logger> loggerList = getLogger();

		if (isLoggerSetValid(loggerList)) {
			for (final Logger l : loggerList) {
				if (l != null && l.isLoggable(tag, level)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	public static void v(final String tag, final String msg) {
		final Set<Logger> loggerList = getLogger();
		if (isLoggerSetValid(loggerList)) {
			for (final Logger l : loggerList) {
				if (l != null) {
					// Example: d("Net", "up") on thread 12 sends "up-Thread_Id is-12" to each
					// logger.
					l.v(tag, msg + "-Thread_Id is-" + Thread.currentThread().getId());
				}
			}
		}
	}

	public static void v(final String tag, final String msg, final Throwable t) {
		final Set<Logger> loggerList = getLogger();
		if (isLoggerSetValid(loggerList)) {
			for (final Logger l : loggerList) {
				if (l != null) {
					l.v(tag, msg, t);
				}
			}
		}
	}

	public static void d(final String tag, final String msg) {
		final Set<Logger> loggerList = getLogger();
		if (isLoggerSetValid(loggerList)) {
			for (final Logger l : loggerList) {
				if (l != null) {
					l.d(tag, msg + "-Thread_Id is-" + Thread.currentThread().getId());
				}
			}
		}
	}

	public static void d(final String tag, final String msg, final Throwable t) {
		final Set<Logger> loggerList = getLogger();
		if (isLoggerSetValid(loggerList)) {
			for (final Logger l : loggerList) {
				if (l != null) {
					l.d(tag, msg, t);
				}
			}
		}
	}

	public static void i(final String tag, final String msg) {
		final Set<Logger> loggerList = getLogger();
		if (isLoggerSetValid(loggerList)) {
			for (final Logger l : loggerList) {
				if (l != null) {
					l.i(tag, msg + "-Thread_Id is-" + Thread.currentThread().getId());
				}
			}
		}
	}

	public static void i(final String tag, final String msg, final Throwable t) {
		final Set<Logger> loggerList = getLogger();
		if (isLoggerSetValid(loggerList)) {
			for (final Logger l : loggerList) {
				if (l != null) {
					l.i(tag, msg, t);
				}
			}
		}
	}

	public static void w(final String tag, final String msg) {
		final Set<Logger> loggerList = getLogger();
		if (isLoggerSetValid(loggerList)) {
			for (final Logger l : loggerList) {
				if (l != null) {
					l.w(tag, msg + "-Thread_Id is-" + Thread.currentThread().getId());
				}
			}
		}
	}

	public static void w(final String tag, final String msg, final Throwable t) {
		final Set<Logger> loggerList = getLogger();
		if (isLoggerSetValid(loggerList)) {
			for (final Logger l : loggerList) {
				if (l != null) {
					l.w(tag, msg, t);
				}
			}
		}
	}

	public static void e(final String tag, final String msg) {
		final Set<Logger> loggerList = getLogger();
		if (isLoggerSetValid(loggerList)) {
			for (final Logger l : loggerList) {
				if (l != null) {
					l.e(tag, msg + "-Thread_Id is-" + Thread.currentThread().getId());
				}
			}
		}
	}

	public static void e(final String tag, final String msg, final Throwable t) {
		final Set<Logger> loggerList = getLogger();
		if (isLoggerSetValid(loggerList)) {
			for (final Logger l : loggerList) {
				if (l != null) {
					l.e(tag, msg, t);
				}
			}
		}
	}
	/**
	 * Both accessors share the class lock, so reads and writes of the set reference are ordered.
	 */
	public static synchronized void setLogger(final Set<Logger> s) {
		sLogger = s;
	}

	public static synchronized Set<Logger> getLogger () {
		return sLogger;
	}

	private static boolean isLoggerSetValid(final Set<Logger> loggerSet) {
		return loggerSet != null && !loggerSet.isEmpty();
	}
}
