/*
 * Writes messages to Android's logcat through Log.println and appends a throwable's stack trace on
 * its own line. One static flag shared by the whole process controls filtering. When the flag is
 * set, every level passes; otherwise only Log.ASSERT and above pass, so none of the v, d, i, w or
 * e calls print.
 */
package com.zenrivio.csp.libs.logger;

import android.util.Log;

public class DebugLogger implements Logger {

	private static final int LEVEL_PROD_LOG = Log.ASSERT;

	private static volatile boolean sDebuggable = false;

	public static void setDebuggable(final boolean debuggable) {
		sDebuggable = debuggable;
	}

	public DebugLogger() {
		// Creating any instance clears the shared flag for all instances, so setDebuggable must be
		// called after the logger is constructed.
		DebugLogger.setDebuggable(false); // By default, Log should be turned on by flag
	}

	@Override
	public boolean isLoggable(final String tag, final int level) {
		// Example with the flag off: e uses Log.ERROR (6), which is below Log.ASSERT (7), so this
		// returns false.
		return sDebuggable || (LEVEL_PROD_LOG <= level);
	}

	@Override
	public void v(final String tag, final String msg) {
		log(Log.VERBOSE, tag, msg, null);
	}

	@Override
	public void v(final String tag, final String msg, final Throwable t) {
		log(Log.VERBOSE, tag, msg, t);
	}

	@Override
	public void d(final String tag, final String msg) {
		log(Log.DEBUG, tag, msg, null);
	}

	@Override
	public void d(final String tag, final String msg, final Throwable t) {
		log(Log.DEBUG, tag, msg, t);
	}

	@Override
	public void i(final String tag, final String msg) {
		log(Log.INFO, tag, msg, null);
	}

	@Override
	public void i(final String tag, final String msg, final Throwable t) {
		log(Log.INFO, tag, msg, t);
	}

	@Override
	public void w(final String tag, final String msg) {
		log(Log.WARN, tag, msg, null);
	}

	@Override
	public void w(final String tag, final String msg, final Throwable t) {
		log(Log.WARN, tag, msg, t);
	}

	@Override
	public void e(final String tag, final String msg) {
		log(Log.ERROR, tag, msg, null);
	}

	@Override
	public void e(final String tag, final String msg, final Throwable t) {
		log(Log.ERROR, tag, msg, t);
	}

	protected void log(final int level, final String tag, String msg, final Throwable t) {
		if (isLoggable(tag, level)) {
			if (t != null) {
				msg = msg + "\n" + Log.getStackTraceString(t);
			}

			Log.println(level, tag, msg);
		}
	}
}
