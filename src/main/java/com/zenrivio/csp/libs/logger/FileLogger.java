package com.zenrivio.csp.libs.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to dir/name.log; past 512 KB the file is rotated to name.1.log ... and at
 * most retainCount old files are kept.
 */
public class FileLogger implements Logger {

    private static final long MAX_FILE_SIZE = 512 * 1024;
    private final File mDir;
    private final String mName;
    private final int mRetainCount;

    public FileLogger(final String dir, final String name, final int retainCount) {
        mDir = new File(dir);
        mName = name;
        mRetainCount = retainCount;
    }

    @Override
    public boolean isLoggable(final String tag, final int level) {
        return true;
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

    private synchronized void log(final int level, final String tag, final String msg, final Throwable t) {
        File file = new File(mDir, mName + ".log");
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            return;
        }
        if (file.length() > MAX_FILE_SIZE) {
            rotate();
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            out.println(time + " " + level + "/" + tag + ": " + msg);
            if (t != null) {
                t.printStackTrace(out);
            }
        } catch (final IOException e) {
            Log.e("FileLogger", "Cannot write " + file + ": " + e.getMessage());
        }
    }

    private void rotate() {
        new File(mDir, mName + "." + mRetainCount + ".log").delete();
        for (int n = mRetainCount - 1; n >= 1; n--) {
            new File(mDir, mName + "." + n + ".log").renameTo(new File(mDir, mName + "." + (n + 1) + ".log"));
        }
        File current = new File(mDir, mName + ".log");
        if (mRetainCount > 0) {
            current.renameTo(new File(mDir, mName + ".1.log"));
        } else {
            current.delete();
        }
    }
}
