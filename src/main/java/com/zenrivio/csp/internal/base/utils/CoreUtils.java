/*
 * Static helpers for the core: starting it from a context, checking app ids and reporting the SDK
 * version.
 */
package com.zenrivio.csp.internal.base.utils;

import android.content.Context;

import com.zenrivio.csp.core.internal.constants.Constants;
import com.zenrivio.csp.internal.base.McCSPClientImpl;

public class CoreUtils {

    private CoreUtils() {
    }

    /**
     * A null context gives false. Otherwise the client receives the application context, not the
     * caller's context.
     */
    public static boolean InitializeCore(Context context) {
        return context != null && McCSPClientImpl.getInstance(context.getApplicationContext()).InitializeCore();
    }

    /**
     * App ids are non-empty and not the literal "null".
     */
    public static boolean isAppIdValid(String appId) {
        return StringUtils.isValidString(appId);
    }

    public static String getVersionName() {
        return Constants.SDK_VERSION_NAME;
    }
}
