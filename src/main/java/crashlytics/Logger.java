/*
 * Holds one shared logger that sends debug text to LoggerFacade, always tagged
 * "FirebaseCrashlytics"; getLogger returns that single instance.
 */
package crashlytics;

import app.logging.LoggerFacade;

/**
 * Crashlytics' logger; it writes through LoggerFacade.
 */
public class Logger {
    private static final String TAG = "FirebaseCrashlytics";
    private static final Logger DEFAULT_LOGGER = new Logger();

    public static Logger getLogger() {
        return DEFAULT_LOGGER;
    }

    public void debug(String text) {
        LoggerFacade.debug(TAG, text);
    }
}
