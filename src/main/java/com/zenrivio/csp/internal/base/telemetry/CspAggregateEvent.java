package com.zenrivio.csp.internal.base.telemetry;

import java.util.HashMap;

/**
 * Counters aggregated for one event name and type of one origin.
 */
public class CspAggregateEvent {

    public static class Fraction {

        private double value;

        public double getValue() {
            return value;
        }
    }

    private final CspTelemetryOrigin origin;
    private final String type;
    private final String name;
    private final String bucketId;
    private final String creationTimeStamp;
    private String lastActiveEvent;
    private final HashMap<String, Long> numericCounters = new HashMap<>();
    private final HashMap<String, Fraction> avgCounters = new HashMap<>();

    public CspAggregateEvent(CspTelemetryOrigin origin, String type, String name, String bucketId,
                             String creationTimeStamp) {
        this.origin = origin;
        this.type = type;
        this.name = name;
        this.bucketId = bucketId;
        this.creationTimeStamp = creationTimeStamp;
    }

    public CspTelemetryOrigin getOrigin() {
        return origin;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getCreationTimeStamp() {
        return creationTimeStamp;
    }

    public String getLastActiveEvent() {
        return lastActiveEvent;
    }

    public void setLastActiveEvent(String lastActiveEvent) {
        this.lastActiveEvent = lastActiveEvent;
    }

    public Long getFromNumericCountersMap(String key) {
        return numericCounters.get(key);
    }

    public long increment(String key) {
        long value = numericCounters.containsKey(key) ? numericCounters.get(key) + 1 : 1;
        numericCounters.put(key, value);
        return value;
    }

    public Fraction getFromAvgCountersMap(String key) {
        return avgCounters.get(key);
    }
}
