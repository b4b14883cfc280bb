/*
 * Every instance shares one static list and locks on that list for each operation. Callers insert
 * events, read or delete those of one app id, and list the distinct app ids present.
 */
package com.zenrivio.csp.internal.base.analytics.db;

import android.content.Context;

import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;

import java.util.ArrayList;

/**
 * Events waiting for their app's analytics policy, kept for the life of the process.
 */
public class CspStagingStore {

    private static final ArrayList<AnalyticsEvent> sEvents = new ArrayList<>();

    public CspStagingStore(Context context) {
    }

    public boolean insert(AnalyticsEvent event) {
        synchronized (sEvents) {
            // A null event is not added and yields false.
            return event != null && sEvents.add(event);
        }
    }

    public boolean insert(ArrayList<AnalyticsEvent> events) {
        synchronized (sEvents) {
            // ArrayList.addAll returns true whenever the given list was non-empty.
            return sEvents.addAll(events);
        }
    }

    public ArrayList<AnalyticsEvent> getEventsForAppId(String appId) {
        ArrayList<AnalyticsEvent> list = new ArrayList<>();
        synchronized (sEvents) {
            for (AnalyticsEvent event : sEvents) {
                // App ids match case-insensitively, so "AppA" and "appa" select the same events; a
                // null appId matches nothing.
                if (appId != null && appId.equalsIgnoreCase(event.getApplicationId())) {
                    list.add(event);
                }
            }
        }
        return list;
    }

    public void deleteEventsForAppId(String appId) {
        synchronized (sEvents) {
            // The lock is reentrant: getEventsForAppId takes the same monitor again, so the lookup
            // and the removal see one list.
            sEvents.removeAll(getEventsForAppId(appId));
        }
    }

    public ArrayList<String> getUniqueApps() {
        ArrayList<String> apps = new ArrayList<>();
        synchronized (sEvents) {
            for (AnalyticsEvent event : sEvents) {
                // Keeps first-seen order; ids that differ only in case count as distinct here,
                // unlike in getEventsForAppId.
                if (!apps.contains(event.getApplicationId())) {
                    apps.add(event.getApplicationId());
                }
            }
        }
        return apps;
    }
}
