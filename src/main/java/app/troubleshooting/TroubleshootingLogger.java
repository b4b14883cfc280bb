package app.troubleshooting;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import app.logging.BaseLogger;
import app.logging.LogSink;
import app.logging.LoggerFacade;

/**
 * Turns the app's file logging on and off for a troubleshooting session. The log files go to the
 * same folder the app's file logger writes to.
 */
public class TroubleshootingLogger {

    private static volatile boolean loggingInProgress = false;

    public static String getLogDirPath(Context context) {
        File dir = context.getExternalFilesDir("log");
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        }
        return dir.getAbsolutePath();
    }

    public static void startFileLogging(Context context) {
        new File(getLogDirPath(context)).mkdirs();
        setSinkEnabled(true);
        loggingInProgress = true;
    }

    public static void stopFileLogging() {
        setSinkEnabled(false);
        loggingInProgress = false;
    }

    public static boolean isTSLoggingInProgress() {
        return loggingInProgress;
    }

    private static void setSinkEnabled(boolean enabled) {
        LogSink sink = LoggerFacade.getLogger();
        if (sink instanceof BaseLogger) {
            ((BaseLogger) sink).setLoggingEnabled(enabled);
        }
    }
}
