package com.zenrivio.csp.internal.base.analytics;

import android.content.Context;

/**
 * Analytics policies by app id and event type. No app's policy carries analytics settings here,
 * so every lookup finds none and events stay in the staging store.
 */
public class AnalyticsPolicy {

    public AnalyticsPolicy(Context context) {
    }

    public EventPolicy getFilterPolicy(String appId, String eventType) {
        return null;
    }

    public EventPolicy getUploadPolicy(String appId, String eventType) {
        return null;
    }

    public void refresh(String appId) {
    }
}
