/*
 * Reasons a context enrollment can be triggered, each carrying the lowercase text that getValue
 * returns.
 */
package com.zenrivio.csp.internal.constants;

public enum ContextEnrollmentTriggerFlag {
    HEARTBEAT("heartbeat"),
    DATA_COLLECTION("datacollection");

    private final String value;

    ContextEnrollmentTriggerFlag(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
