package com.zenrivio.csp.internal.base.analytics.db;

import android.content.Context;

import com.zenrivio.csp.internal.base.analytics.AppEventKey;

import java.util.HashMap;

/**
 * Last upload time (epoch seconds) per app id and event type, kept for the life of the process.
 */
public class CspEventUploadStore {

    private static final HashMap<AppEventKey, Long> sItems = new HashMap<>();

    public CspEventUploadStore(Context context) {
    }

    public HashMap<AppEventKey, Long> getAllItems() {
        synchronized (sItems) {
            return new HashMap<>(sItems);
        }
    }

    public boolean store(String appId, String eventType, long lastUploadTime) {
        AppEventKey key = new AppEventKey();
        key.setAppId(appId);
        key.setEventType(eventType);
        synchronized (sItems) {
            sItems.put(key, lastUploadTime);
        }
        return true;
    }
}
