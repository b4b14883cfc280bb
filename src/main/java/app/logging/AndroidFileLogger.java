/*
 * Writes each accepted log entry to Android logcat and then passes it to BaseLogger, which is
 * built over an app-specific "log" directory. log checks isLoggable first, so the enabled flag,
 * the minimum level and the tag set decide what is written, and each can be changed from any
 * thread.
 */
package app.logging;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AndroidFileLogger extends BaseLogger {
    public volatile boolean loggingEnabled = false;
    public volatile int minLevel = 2;
    /**
     * An empty set lets every tag through; otherwise only tags in the set pass.
     */
    public final Set<String> tags = new CopyOnWriteArraySet();

    public AndroidFileLogger(Context context) {
        super(getLogDirectory(context), "dbl", 10);
    }

    /**
     * Falls back to a folder named after the package under external storage when
     * getExternalFilesDir returns null.
     */
    private static String getLogDirectory(Context context) {
        File dir = context.getExternalFilesDir("log");
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        }

        return dir.getAbsolutePath();
    }

    @Override
    public void log(int level, String tag, String message, Throwable error) {
        if (this.isLoggable(tag, level)) {
            // Logcat gets the stack trace appended; the base logger gets the plain message and the error
            String text = message;
            if (error != null) {
                text = message + "\n" + Log.getStackTraceString(error);
            }
            Log.println(level, tag, text);
            super.log(level, tag, message, error);
        }

    }

    @Override
    public void setLoggingEnabled(boolean enabled) {
        this.loggingEnabled = enabled;
    }

    @Override
    public boolean isLoggable(String message, int level) {
        // Level 7 (android.util.Log.ASSERT) and above skips every filter, even with logging
        // disabled; the first argument is the value matched against the tag set.
        if (7 <= level) {
            return true;
        } else {
            return this.loggingEnabled && level >= this.minLevel && (this.tags.isEmpty() || this.tags.contains(message));
        }

    }
}
