package com.zenrivio.csp.internal.base.analytics.db;

import android.content.Context;

import androidx.core.util.Pair;

import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;

import java.util.ArrayList;

/**
 * Events that passed the pipes and wait for upload, kept for the life of the process.
 */
public class CspUploadStore {

    private static final ArrayList<AnalyticsEvent> sEvents = new ArrayList<>();

    public CspUploadStore(Context context) {
    }

    public boolean store(AnalyticsEvent event) {
        synchronized (sEvents) {
            return event != null && sEvents.add(event);
        }
    }

    /**
     * Events stored by an older SDK version; this store has none.
     */
    public ArrayList<AnalyticsEvent> getOldCspEvents() {
        return new ArrayList<>();
    }

    public void deleteOldCspEvents() {
    }

    public ArrayList<String> getUniqueApps() {
        ArrayList<String> apps = new ArrayList<>();
        for (Pair<String, String> pair : getUniqueAppIdsToEventType()) {
            if (!apps.contains(pair.first)) {
                apps.add(pair.first);
            }
        }
        return apps;
    }

    public ArrayList<Pair<String, String>> getUniqueAppIdsToEventType() {
        ArrayList<Pair<String, String>> pairs = new ArrayList<>();
        synchronized (sEvents) {
            for (AnalyticsEvent event : sEvents) {
                Pair<String, String> pair = new Pair<>(event.getApplicationId(), event.getEventType());
                if (!pairs.contains(pair)) {
                    pairs.add(pair);
                }
            }
        }
        return pairs;
    }
}
