package com.zenrivio.csp.internal.base;

import android.content.Context;

/**
 * The static data the core keeps for an app id.
 */
public class CspTokenKeyStore {

    private final String appId;

    private CspTokenKeyStore(String appId) {
        this.appId = appId;
    }

    /**
     * @return the store for appId, or null for an empty app id
     */
    public static CspTokenKeyStore getTokenKeyStore(Context context, String appId) {
        return (appId == null || appId.isEmpty()) ? null : new CspTokenKeyStore(appId);
    }

    public String getAppId() {
        return appId;
    }
}
