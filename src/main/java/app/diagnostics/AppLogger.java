/*
 * Sends error, exception and debug messages to one shared LogTree that callers install through
 * setLogger. Until a tree is installed, every logging call is dropped and isLoggable returns
 * false.
 */
package app.diagnostics;

import android.util.Log;

import com.zenrivio.android.debug.LogTree;

@Deprecated
public final class AppLogger {
    public static volatile LogTree logger;

    public static synchronized void setLogger(LogTree logger) {
        AppLogger.logger = logger;
    }

    public static synchronized LogTree getLogger() {
        return logger;
    }

    public static void logException(String tag, String msg, Throwable tr) {
        // The field is read once into a local, so the null check and the call use the same tree
        // even if setLogger swaps it at the same time.
        LogTree temp = getLogger();
        if (temp != null) {
            temp.logInternal(tag, Log.ERROR, tr, msg);
        }
    }

    public static void logError(String tag, String msg) {
        LogTree temp = getLogger();
        if (temp != null) {
            temp.error(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        LogTree temp = getLogger();
        if (temp != null) {
            temp.debug(tag, msg);
        }
    }

    public static boolean isLoggable(String tag, int level) {
        LogTree temp = getLogger();
        return temp != null && temp.isLoggable(tag, level);
    }
}
