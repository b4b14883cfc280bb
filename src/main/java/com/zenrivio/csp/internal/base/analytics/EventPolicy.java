/*
 * Read once at construction from two JSON objects, the app's analytics section and one event
 * type's entry, into final fields that never change afterwards. Absent keys take defaults rather
 * than throwing, so a sparse entry still yields a usable policy.
 */
package com.zenrivio.csp.internal.base.analytics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Filter and upload settings for one app id and event type, read from the app's policy: its
 * analytics section gives the upload address and policy id, the event type's entry the rest.
 */
public class EventPolicy {

    private final boolean enabled;
    private final boolean rawSupportEnabled;
    private final boolean jsonToRawEnabled;
    private final ArrayList<String> rawColumnsList;
    private final ArrayList<String> meteringNodes;
    private final int eventUploadInterval;
    private final long maxBatchUploadSize;
    private final String policyId;
    private final String uploadUrl;

    public EventPolicy(JSONObject section, JSONObject entry) {
        // A missing "enabled" means enabled; raw support and JSON-to-raw default to off.
        enabled = entry.optBoolean("enabled", true);
        rawSupportEnabled = entry.optBoolean("raw_support", false);
        jsonToRawEnabled = entry.optBoolean("json_to_raw", false);
        // Absent arrays stay null rather than empty, so callers must tell the two cases apart.
        rawColumnsList = list(entry.optJSONArray("raw_columns"));
        meteringNodes = list(entry.optJSONArray("metering_nodes"));
        // A missing interval or batch size gives 0.
        eventUploadInterval = entry.optInt("upload_interval", 0);
        maxBatchUploadSize = entry.optLong("max_batch_upload_size", 0);
        // Taken from the section, so every event type of one app shares the policy id and upload
        // URL; absent values give null.
        policyId = section.optString("policy_id", null);
        uploadUrl = section.optString("upload_url", null);
    }

    /**
     * Turns each element into text with optString; a null array gives null.
     */
    private static ArrayList<String> list(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRawSupportEnabled() {
        return rawSupportEnabled;
    }

    public boolean isJsonToRawEnabled() {
        return jsonToRawEnabled;
    }

    public ArrayList<String> getRawColumnsList() {
        // Returns the stored list itself, so changes by a caller show in this policy.
        return rawColumnsList;
    }

    public ArrayList<String> getMeteringNodes() {
        return meteringNodes;
    }

    public int getEventUploadInterval() {
        return eventUploadInterval;
    }

    public long getMaxBatchUploadSize() {
        return maxBatchUploadSize;
    }

    public String getPolicyId() {
        return policyId;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }
}
