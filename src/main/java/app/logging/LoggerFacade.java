/*
 * Static entry point that forwards tag-and-message calls to one shared LogSink, installed with
 * setLogger. Until a sink is set, or after null is set, every call is dropped and isLoggable
 * returns false.
 */
package app.logging;

public class LoggerFacade {
    /**
     * Null until setLogger runs, and it can be replaced at any time from any thread.
     */
    public static volatile LogSink logger = null;

    public static synchronized LogSink getLogger() {
        return logger;
    }

    public static synchronized void setLogger(LogSink logSink) {
        logger = logSink;
    }

    public static void debug(String tag, String message) {
        // The sink is read once into a local, so the null check and the call use the same object
        // even if setLogger runs in between; the other forwarding methods follow the same pattern.
        LogSink l = getLogger();
        if (l != null) {
            l.d(tag, message);
        }

    }

    public static void debug(String tag, String message, Throwable throwable) {
        LogSink l = getLogger();
        if (l != null) {
            l.d(tag, message, throwable);
        }

    }

    public static void error(String tag, String message) {
        LogSink l = getLogger();
        if (l != null) {
            l.e(tag, message);
        }

    }

    public static void error(String tag, String message, Throwable throwable) {
        LogSink l = getLogger();
        if (l != null) {
            l.e(tag, message, throwable);
        }

    }

    public static void info(String tag, String message) {
        LogSink l = getLogger();
        if (l != null) {
            l.i(tag, message);
        }

    }

    public static boolean isLoggable(String tag, int level) {
        LogSink l = getLogger();
        return l != null && l.isLoggable(tag, level);
    }

    public static void verbose(String tag, String message) {
        LogSink l = getLogger();
        if (l != null) {
            l.v(tag, message);
        }

    }

    public static void warn(String tag, String message) {
        LogSink l = getLogger();
        if (l != null) {
            l.w(tag, message);
        }

    }

    public static void warn(String tag, String message, Throwable throwable) {
        LogSink l = getLogger();
        if (l != null) {
            l.w(tag, message, throwable);
        }

    }
}
