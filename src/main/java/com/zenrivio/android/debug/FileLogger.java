package com.zenrivio.android.debug;

import app.logging.BaseLogger;

/**
 * LogTree that writes to rotating files in dir (prefix, maxFiles kept).
 */
public class FileLogger extends LogTree {
    private final BaseLogger file;

    public FileLogger(String dir, String prefix, int maxFiles) {
        file = new BaseLogger(dir, prefix, maxFiles);
    }

    @Override
    public void writeLog(int level, String tag, String msg, Throwable tr) {
        file.log(level, tag, msg, tr);
    }

    @Override
    public void setEnabled(boolean enabled) {
    }
}
