/*
 * Gives each log level one path: the level methods pick an android.util.Log priority and call
 * logInternal, which checks isLoggable, builds the text and hands it to the subclass's writeLog.
 * Subclasses must supply writeLog and setEnabled, and may override isLoggable to filter or
 * formatMessage to change formatting.
 */
package com.zenrivio.android.debug

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Base class for logging implementation.
 * This class is similar to Timber.
 */
public abstract class LogTree {

    public abstract fun writeLog(priority: Int, tag: String, message: String, t: Throwable?)
    public abstract fun setEnabled(enable: Boolean)

    public open fun isLoggable(tag: String, priority: Int): Boolean {
        return true
    }

    public open fun warnWithThrowable(tag: String, t: Throwable?, message: String?, vararg args: Any?) {
        logInternal(tag, Log.WARN, t, message, *args)
    }

    public open fun info(tag: String, message: String?, vararg args: Any?) {
        logInternal(tag, Log.INFO, null, message, *args)
    }

    public open fun warn(tag: String, message: String?, vararg args: Any?) {
        logInternal(tag, Log.WARN, null, message, *args)
    }

    public open fun error(tag: String, message: String?, vararg args: Any?) {
        logInternal(tag, Log.ERROR, null, message, *args)
    }

    public open fun debug(tag: String, message: String?, vararg args: Any?) {
        logInternal(tag, Log.DEBUG, null, message, *args)
    }

    public open fun debugWithThrowable(tag: String, t: Throwable?, message: String?, vararg args: Any?) {
        logInternal(tag, Log.DEBUG, t, message, *args)
    }

    /**
     * Formats the message and hands it to [writeLog] if the tag and priority are loggable.
     */
    public fun logInternal(tag: String, priority: Int, t: Throwable?, message: String?, vararg args: Any?) {
        if (!isLoggable(tag, priority)) {
            return
        }
        // A null or blank message with no throwable writes nothing; with a throwable, the stack
        // trace alone is written.
        val logMessage = if (!message.isNullOrBlank()) {
            // Without args the message is used as is, so text like "50%" is not run through
            // String.format.
            var formatted = if (args.isNotEmpty()) {
                formatMessage(message, args)
            } else {
                message
            }
            if (t != null) {
                // The trace goes after a newline, and t is still passed to writeLog as well.
                formatted += "\n${stackTraceToString(t)}"
            }
            formatted
        } else if (t != null) {
            stackTraceToString(t)
        } else {
            return
        }

        writeLog(priority, tag, logMessage, t)
    }

    public open fun formatMessage(message: String, args: Array<out Any?>): String {
        // String.format uses the default locale and throws if the pattern does not fit the args,
        // and that exception reaches the caller.
        return String.format(message, *args)
    }


    public fun stackTraceToString(t: Throwable): String {
        val sw = StringWriter(256)
        val pw = PrintWriter(sw, false)
        t.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }
    companion object {

    }
}
