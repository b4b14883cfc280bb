/*
 * Collects header and data fields as strings in two maps through setters, then get() builds a
 * JSON-format AnalyticsEvent from them. Subclasses such as InstruEvent add payload fields through
 * the protected data map.
 */
package com.zenrivio.csp.internal.base.analytics.events;

import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;
import com.zenrivio.csp.internal.base.analytics.EventFormat;

import java.util.HashMap;

/**
 * A log, warning or exception event of the SDK itself, built into an {@link AnalyticsEvent}.
 */
public class LogEvent {

    /**
     * Metadata fields (timestamp, event type, app id, source, component) go here; payload fields
     * go in data.
     */
    protected final HashMap<String, String> headers = new HashMap<>();
    protected final HashMap<String, String> data = new HashMap<>();

    public void setTimeStamp(String timeStamp) {
        headers.put("timestamp", timeStamp);
    }

    public void setEventtype(String eventType) {
        headers.put("eventtype", eventType);
    }

    public void setApplicationid(String applicationId) {
        headers.put("applicationid", applicationId);
    }

    public void setSourceid(String sourceId) {
        headers.put("sourceid", sourceId);
    }

    public void setComponent(String component) {
        headers.put("component", component);
    }

    public void setCspEventCreationTimeStamp(String time) {
        data.put("csp_evtcr_time", time);
    }

    public String getMessage() {
        return data.get("message");
    }

    public void setMessage(String message) {
        data.put("message", message);
    }

    public void setMethodname(String methodName) {
        data.put("methodname", methodName);
    }

    public void setErrorid(String errorId) {
        data.put("errorid", errorId);
    }

    public void setAdditionalInfo(String additionalInfo) {
        data.put("additionalinfo", additionalInfo);
    }

    public AnalyticsEvent get() {
        // Both maps are copied, so later setter calls on this builder do not change events it has
        // already returned, and get() can be called more than once.
        AnalyticsEvent event = new AnalyticsEvent(EventFormat.json, true);
        event.setEventHeaders(new HashMap<>(headers));
        event.setEventData(new HashMap<>(data));
        return event;
    }
}
