/*
 * Appends each log call as one timestamped line to a per-day file. The file name and line are
 * built outside the lock, and the file work is done inside a lock on the class itself, so all
 * BaseLogger instances write one at a time, even into different folders. When a day's file does
 * not exist yet, older files with the same prefix are pruned before it is created. isLoggable
 * accepts every tag and level.
 */
package app.logging;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every loggable line to a daily file "prefix_yyyyMMdd.log" in dir, keeping the newest maxFiles files.
 */
public class BaseLogger implements LogSink {
    private final File dir;
    private final String prefix;
    private final int maxFiles;

    public BaseLogger(String dir, String prefix, int maxFiles) {
        this.dir = new File(dir);
        this.prefix = prefix;
        this.maxFiles = maxFiles;
    }

    public void setLoggingEnabled(boolean enabled) {
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        return true;
    }

    public void log(int level, String tag, String message, Throwable error) {
        Date now = new Date();
        // The date part uses the device's default time zone, so the file changes at local
        // midnight.
        File file = new File(dir, prefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        // Line format is 'MM-dd HH:mm:ss.SSS level/tag: message', with the level as Android's
        // number (6 for ERROR), followed by any stack trace on the next lines.
        String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag + ": "
                + message + (error == null ? "" : "\n" + Log.getStackTraceString(error)) + "\n";
        synchronized (BaseLogger.class) {
            try {
                // Only the first write of a day prunes, and it creates the folder if needed. If
                // mkdirs fails, pruning is skipped, the FileWriter below throws, and the failure
                // goes to logcat.
                boolean created = !file.exists();
                if (created && (dir.isDirectory() || dir.mkdirs())) {
                    prune();
                }
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.write(line);
                }
            } catch (Exception e) {
                Log.w("BaseLogger", "write failed: " + e);
            }
        }
    }

    private void prune() {
        File[] files = dir.listFiles((d, name) -> name.startsWith(prefix + "_"));
        // Nothing is deleted while fewer than maxFiles files exist; today's new file is not
        // counted yet.
        if (files == null || files.length < maxFiles) {
            return;
        }
        // The names share the prefix followed by a yyyyMMdd date, so sorting by path puts the
        // oldest first.
        Arrays.sort(files);
        // Deletes files.length − maxFiles + 1 of the oldest, leaving maxFiles − 1, so today's new
        // file makes maxFiles. For example, 7 files with maxFiles 5 deletes 3.
        for (int i = 0; i <= files.length - maxFiles; i++) {
            files[i].delete();
        }
    }

    @Override
    public void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    @Override
    public void v(String tag, String msg, Throwable t) {
        log(Log.VERBOSE, tag, msg, t);
    }

    @Override
    public void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    @Override
    public void d(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    @Override
    public void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    @Override
    public void i(String tag, String msg, Throwable t) {
        log(Log.INFO, tag, msg, t);
    }

    @Override
    public void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    @Override
    public void w(String tag, String msg, Throwable t) {
        log(Log.WARN, tag, msg, t);
    }

    @Override
    public void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    @Override
    public void e(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }
}
