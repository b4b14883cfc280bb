/*
 * Typed read-only accessors over a policy's general_settings object. Each getter falls back to a
 * fixed default when its key is missing or its value cannot be converted.
 */
package com.zenrivio.csp.internal.base.policy;

import org.json.JSONObject;

/**
 * The general_settings section of a policy.
 */
public class CspPolicyConfigSerializer {

    private final JSONObject settings;

    public CspPolicyConfigSerializer(JSONObject settings) {
        // A null section becomes an empty object, so every getter returns its default instead of
        // throwing.
        this.settings = settings != null ? settings : new JSONObject();
    }

    public boolean isFunctionCallAggregation() {
        return settings.optBoolean("function_call_aggregation", false);
    }

    public String getComponentsToFlag() {
        return settings.optString("components_to_flag", null);
    }

    public String getEventTypestothreshold() {
        return settings.optString("event_types_to_threshold", null);
    }

    public long getContextUploadInterval() {
        // -1 means the policy sets no value; a settings object without this key gives -1.
        return settings.optLong("context_upload_interval", -1);
    }

    public long getSchedulerPeriodicLatencySecs() {
        return settings.optLong("scheduler_periodic_latency_secs", -1);
    }

    public long getSchedulerPeriodicDeadlineSecs() {
        return settings.optLong("scheduler_periodic_deadline_secs", -1);
    }
}
