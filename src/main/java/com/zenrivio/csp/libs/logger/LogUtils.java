/*
 * Sets up logging from flags stored in LoggerSharedPrefs. init reads the stored enable flag, and
 * installs a DebugLogger and a BaseLogger into Tracer only when logging is enabled and no logger
 * set exists yet. It then copies the flag into DebugLogger. The setters store the flag and a log
 * file name for later init calls. Failed reads fall back to logging off and to the default file
 * name.
 */
package com.zenrivio.csp.libs.logger;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import app.logging.BaseLogger;

public class LogUtils {

	public final static String LOG_FLAG_KEY = "logflagkey";
	public final static String DEBUG_LOG_FILENAME = "CspUtilitiesLogger";
	private final static int RETAINING_LOG_FILES = 1;

	public static void init(final Context context) {
		if (context == null) {
			return;
		}

		final boolean isLogEnable = LogUtils.isLogEnabled(context);
		if (isLogEnable) {
			if (Tracer.getLogger() == null) {
				LogUtils.setLogger(context);
			}
		}
		// Must run after setLogger, because the DebugLogger constructor resets the shared flag to
		// false.
		DebugLogger.setDebuggable(isLogEnable);
	}

	public static final String getLogDir(final Context context) {
		// Result is the external storage root, a separator, then the package name, giving one
		// folder per app.
		return "" + Environment.getExternalStorageDirectory() + File.separatorChar + context.getPackageName();
	}

	public static boolean isLogEnabled(final Context context) {
		if (context == null) {
			return false;
		}

		try {
			return LoggerSharedPrefs.getBoolean(context, LogUtils.LOG_FLAG_KEY, false);
		} catch (final Exception e) {
			return false;
		}
	}

	public static void setLoggingFlag(final Context context, final boolean logFlag) {
		if (context == null) {
			return;
		}

		try {
			LoggerSharedPrefs.setBooleanValue(context, LogUtils.LOG_FLAG_KEY, logFlag);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static void setLogFileName(final Context context, final String filename) {
		if (context == null) {
			return;
		}

		try {
			LoggerSharedPrefs.setStringValue(context, LogUtils.DEBUG_LOG_FILENAME, filename);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private static String getLogFileName(final Context context) {
		if (context == null) {
			return LogUtils.DEBUG_LOG_FILENAME;
		}

		try {
			// The same constant is both the preference key and the default, so when nothing is
			// stored the name is DEBUG_LOG_FILENAME itself.
			return LoggerSharedPrefs.getValue(context, LogUtils.DEBUG_LOG_FILENAME, LogUtils.DEBUG_LOG_FILENAME);
		} catch (final Exception e) {
			e.printStackTrace();
			return LogUtils.DEBUG_LOG_FILENAME;
		}
	}

	protected static void setLogger(final Context context) {
		final Set<Logger> sLoggers = new HashSet<Logger>();
		sLoggers.add(new DebugLogger());
		sLoggers.add(new BaseLogger(getLogDir(context), getLogFileName(context), RETAINING_LOG_FILES));

		Tracer.setLogger(sLoggers);
	}
}
