package com.zenrivio.csp.internal.base.utils;

import android.content.Context;

import com.zenrivio.csp.internal.base.environment.CspEnvironmentStore;

public class EnvUtils {

    private static volatile String sEnvironment;

    private EnvUtils() {
    }

    /**
     * Reads the environment the client was set to once per process.
     */
    public static void init(Context context) {
        if (sEnvironment == null && context != null) {
            sEnvironment = new CspEnvironmentStore(context).getEnvironment();
        }
    }
}
