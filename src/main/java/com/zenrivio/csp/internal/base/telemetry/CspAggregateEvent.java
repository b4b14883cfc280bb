/*
 * Holds one aggregate record: the origin, type and name it counts, a bucket id, its creation time,
 * the last active event and named counters. increment keeps a long counter per key. toJSON
 * flattens the origin fields and the numeric counters into one JSON object, and fromJSON rebuilds
 * an event from that same layout, so the keys of the two methods must stay in step. toJSON and
 * fromJSON write and read only the numeric counters, not the average counters.
 */
package com.zenrivio.csp.internal.base.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Counters aggregated for one event name and type of one origin.
 */
public class CspAggregateEvent {

    /**
     * Entry type of the average-counter map; its value is read through getValue.
     */
    public static class Fraction {

        private double value;

        public double getValue() {
            return value;
        }
    }

    private final CspTelemetryOrigin origin;
    private final String type;
    private final String name;
    /**
     * CspAggregationModel passes the same key it files the aggregate under, so the bucket id
     * identifies the aggregate across a store and reload.
     */
    private final String bucketId;
    /**
     * Kept as text so it comes back unchanged through toJSON and fromJSON; CspAggregationModel
     * fills it with epoch seconds.
     */
    private final String creationTimeStamp;
    private String lastActiveEvent;
    /**
     * Counter name to running count, written by increment and serialized under "counters".
     */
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

    /**
     * Returns null, not zero, for a counter that was never incremented.
     */
    public Long getFromNumericCountersMap(String key) {
        return numericCounters.get(key);
    }

    /**
     * Starts a missing counter at 1 and otherwise adds one, returning the new count: three calls
     * of increment("total") on a fresh event return 1, 2, then 3.
     */
    public long increment(String key) {
        long value = numericCounters.containsKey(key) ? numericCounters.get(key) + 1 : 1;
        numericCounters.put(key, value);
        return value;
    }

    public Fraction getFromAvgCountersMap(String key) {
        return avgCounters.get(key);
    }

    /**
     * The aggregate as kept in the telemetry store: origin, names, times and counters.
     */
    public JSONObject toJSON() throws JSONException {
        // JSONObject.put with a null value removes the key, so a null lastActiveEvent is left out,
        // and fromJSON's optString reads it back as null.
        return new JSONObject()
                .put("appid", origin.getAppid())
                .put("module", origin.getModule())
                .put("component", origin.getComponent())
                .put("location", origin.getLocation())
                .put("type", type)
                .put("name", name)
                .put("bucketid", bucketId)
                .put("created", creationTimeStamp)
                .put("lastactive", lastActiveEvent)
                .put("counters", new JSONObject(numericCounters));
    }

    /**
     * Missing string fields come back as null through optString, but a missing "counters" object
     * makes getJSONObject throw JSONException.
     */
    public static CspAggregateEvent fromJSON(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        CspTelemetryOrigin origin = new CspTelemetryOrigin();
        origin.setAppid(o.optString("appid", null));
        origin.setModule(o.optString("module", null));
        origin.setComponent(o.optString("component", null));
        origin.setLocation(o.optString("location", null));
        CspAggregateEvent event = new CspAggregateEvent(origin, o.optString("type", null), o.optString("name", null),
                o.optString("bucketid", null), o.optString("created", null));
        event.setLastActiveEvent(o.optString("lastactive", null));
        JSONObject counters = o.getJSONObject("counters");
        for (Iterator<String> it = counters.keys(); it.hasNext(); ) {
            String key = it.next();
            // getLong accepts numbers or numeric strings; any other counter value throws
            // JSONException, so the caller gets no event at all.
            event.numericCounters.put(key, counters.getLong(key));
        }
        return event;
    }
}
