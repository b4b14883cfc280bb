/*
 * Builds EventPolicy objects on demand from policies read through CspPolicyClientV2's cache, never
 * from the network, and answers filter and upload lookups identically. An app's event map is
 * replaced whole by refresh and never edited after it is stored, so a reader on another thread
 * sees either the old complete map or the new one.
 */
package com.zenrivio.csp.internal.base.analytics;

import android.content.Context;

import com.zenrivio.csp.internal.base.policy.CspPolicyClientV2;
import com.zenrivio.csp.internal.base.policy.CspPolicyInfo;
import com.zenrivio.csp.internal.constants.PolicyLookup;
import com.zenrivio.csp.libs.logger.Tracer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Analytics policies by app id and event type, from the "analytics_settings" section of each
 * app's stored policy, such as {"upload_url":..,"policy_id":..,"events":{"tracking":{..}}}. App
 * ids compare ignoring case (events carry them lower-cased). An app's settings are read on first
 * use, again on refresh, and on each use while it has none.
 */
public class AnalyticsPolicy {

    private static final String TAG = "AnalyticsPolicy";
    private final Context mContext;
    /**
     * Keyed by the lower-cased app id, then by the lower-cased event type.
     */
    private final ConcurrentHashMap<String, HashMap<String, EventPolicy>> policies = new ConcurrentHashMap<>();

    public AnalyticsPolicy(Context context) {
        mContext = context;
    }

    public EventPolicy getFilterPolicy(String appId, String eventType) {
        return get(appId, eventType);
    }

    public EventPolicy getUploadPolicy(String appId, String eventType) {
        return get(appId, eventType);
    }

    private EventPolicy get(String appId, String eventType) {
        // Null arguments give null without touching any policy.
        if (appId == null || eventType == null) {
            return null;
        }
        HashMap<String, EventPolicy> events = policies.get(appId.toLowerCase());
        // An empty map is re-read on every call, so a policy that arrives later is picked up
        // without an explicit refresh.
        if (events == null || events.isEmpty()) {
            refresh(appId);
        }
        // After a refresh the entry always exists, so this get is never null; an unknown event
        // type gives null.
        return policies.get(appId.toLowerCase()).get(eventType.toLowerCase());
    }

    public void refresh(String appId) {
        HashMap<String, EventPolicy> events = new HashMap<>();
        CspPolicyClientV2 client = new CspPolicyClientV2(mContext, false);
        for (String app : client.getPolicyApps()) {
            // Only policies whose app name equals appId ignoring case are read, and only from the
            // cache.
            CspPolicyInfo info = app.equalsIgnoreCase(appId) ? client.getRawPolicy(app, PolicyLookup.cache) : null;
            if (info == null) {
                continue;
            }
            try {
                JSONObject section = new JSONObject(info.getRawPolicyAsString()).optJSONObject("analytics_settings");
                JSONObject entries = section == null ? null : section.optJSONObject("events");
                if (entries != null) {
                    for (Iterator<String> it = entries.keys(); it.hasNext(); ) {
                        String type = it.next();
                        // Event types that differ only in case, such as "Tracking" and "tracking",
                        // collapse to one key, and the one read later wins.
                        events.put(type.toLowerCase(), new EventPolicy(section, entries.getJSONObject(type)));
                    }
                }
            } catch (JSONException e) {
                // A policy that is not JSON is logged and skipped; the events already gathered are
                // still stored.
                Tracer.e(TAG, "Analytics settings of " + app + " are not JSON");
            }
        }
        // Stored even when empty, which makes get retry on its next call.
        policies.put(appId.toLowerCase(), events);
    }
}
