/*
 * A FileLogger that filters entries by an enabled flag, a minimum level and an optional tag set.
 * Each accepted entry is mirrored to logcat before being written to a file under the app's
 * external "log" directory.
 */
package com.zenrivio.android.debug;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DebugFileLogger extends FileLogger {

    public volatile boolean enabled = false;
    public volatile int minLevel = Log.VERBOSE;
    /**
     * An empty set lets every tag through. The copy-on-write set can be changed while other
     * threads are logging.
     */
    public final Set<String> tags = new CopyOnWriteArraySet<>();

    public DebugFileLogger(Context context) {
        super (getLogDir(context), "dbl", 10);
    }

    public static String getLogDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to a package-named folder at the storage root.
        File dir = context.getExternalFilesDir("log");
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        }
        return dir.getAbsolutePath();
    }

    @Override
    public void writeLog(int level, String tag, String msg, Throwable tr) {
        if (isLoggable (tag, level)) {
            Log.println(level, tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
            super.writeLog(level, tag, msg, tr);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        // ASSERT entries bypass the enabled flag, the level check and the tag filter.
        if (Log.ASSERT <= level) {
            return true;
        }
        return enabled && level >= minLevel && (tags.isEmpty() || tags.contains(tag));
    }
}
