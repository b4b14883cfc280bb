/*
 * Caches the flag once per process, on the first init or getInstruFlag call that has a context; a
 * later change to the prefs is not seen until the process restarts.
 */
package com.zenrivio.csp.internal.base.utils;

import android.content.Context;

/**
 * The SDK's own telemetry (instrumentation) switch, off unless set in the "csp_instru" prefs.
 */
public class InstruUtils {

    private static final String PREFS = "csp_instru";
    private static final String KEY_FLAG = "instru_flag";
    /**
     * Null until the first read; volatile so the cached value is visible across threads.
     */
    private static volatile Boolean sFlag;

    private InstruUtils() {
    }

    public static void init(Context context) {
        if (sFlag == null && context != null) {
            sFlag = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_FLAG, false);
        }
    }

    public static boolean getInstruFlag(Context context) {
        init(context);
        // A null context before any successful init leaves the flag unset, so false is returned.
        return sFlag != null && sFlag;
    }
}
