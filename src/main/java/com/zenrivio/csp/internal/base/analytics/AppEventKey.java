/*
 * Key pairing an app id with an event type for use in hash maps; equality and hash use both fields
 * case-sensitively, and two nulls count as equal.
 */
package com.zenrivio.csp.internal.base.analytics;

import java.util.Objects;

public class AppEventKey {

    private String appId;
    private String eventType;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppEventKey)) {
            return false;
        }
        AppEventKey other = (AppEventKey) o;
        return Objects.equals(appId, other.appId) && Objects.equals(eventType, other.eventType);
    }

    /**
     * The fields are settable, so a key must not change while it sits in a hash map, or lookups
     * will miss it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(appId, eventType);
    }
}
