package com.zenrivio.bp.messaging.internal.log;

import app.logging.LoggerFacade;

/**
 * Log calls of the messaging SDK, written through the app's LoggerFacade.
 */
public final class MessagingLogger {

    public static void debug(String tag, String msg) {
        LoggerFacade.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        LoggerFacade.info(tag, msg);
    }

    public static void error(String tag, String msg) {
        LoggerFacade.error(tag, msg);
    }
}
