/*
 * Every public method is synchronized on the model, so posting, syncing and uploading never
 * interleave. Posts are counted only between init and deInit; syncMemoryItemToDB and upload do not
 * check that gate. syncMemoryItemToDB empties the map only after the store write succeeds. upload
 * sends the stored aggregates first, clears the store, and then sends and drops the in-memory
 * ones.
 */
package com.zenrivio.csp.internal.base.telemetry;

import android.content.Context;

import com.zenrivio.csp.internal.base.utils.DeviceUtils;
import com.zenrivio.csp.internal.constants.BooleanMethodReturnType;
import com.zenrivio.csp.libs.logger.Tracer;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Aggregates telemetry in memory by origin, type and name; syncMemoryItemToDB moves the aggregates
 * to the telemetry store, and upload hands each stored and in-memory aggregate to
 * {@link CspTelemetryReport#postAggregatedEvent} and starts again.
 */
public class CspAggregationModel {

    private static final String TAG = "CspAggregationModel";
    private final Context mContext;
    private final HashMap<String, CspAggregateEvent> aggregates = new HashMap<>();
    /**
     * Set by init and cleared by deInit; a post made while this is false is dropped and reported
     * as unsuccessful.
     */
    private boolean running;

    public CspAggregationModel(Context context) {
        mContext = context;
    }

    public synchronized void init() {
        running = true;
    }

    public synchronized void deInit() {
        running = false;
        aggregates.clear();
    }

    /**
     * Finds or creates the aggregate for a key such as "a1|core|net|functioncall|send". Location
     * is not in the key, so two origins that differ only in location share one aggregate, which
     * keeps the first origin. A null field appears in the key as the text "null".
     */
    private CspAggregateEvent aggregate(CspTelemetryOrigin origin, String type, String name) {
        String key = origin.getAppid() + "|" + origin.getModule() + "|" + origin.getComponent() + "|" + type + "|" + name;
        CspAggregateEvent event = aggregates.get(key);
        if (event == null) {
            event = new CspAggregateEvent(origin, type, name, key, String.valueOf(DeviceUtils.getCurrentTime()));
            aggregates.put(key, event);
        }
        return event;
    }

    public synchronized boolean postFunctionCall(CspTelemetryOrigin origin, CspTelemetryFunctionCall fc) {
        if (!running) {
            return false;
        }
        // A function call counts under type "functioncall" and the function's name, and only its
        // "total" counter moves.
        aggregate(origin, "functioncall", fc.getFunctionName()).increment("total");
        return true;
    }

    /**
     * Returns (false, 0) when not running; otherwise returns (true, the new total for that origin,
     * type and name).
     */
    public synchronized BooleanMethodReturnType<Long> postRawEvent(CspTelemetryOrigin origin, CspTelemetryRawEvent event) {
        if (!running) {
            return new BooleanMethodReturnType<>(false, 0L);
        }
        CspAggregateEvent aggr = aggregate(origin, event.getType(), event.getName());
        aggr.setLastActiveEvent(event.getName());
        return new BooleanMethodReturnType<>(true, aggr.increment("total"));
    }

    /**
     * The result is false if any post returns false, yet the store and the map are cleared
     * whatever the posts return. A stored string that is not JSON is logged and skipped, and it
     * does not turn the result false.
     */
    public synchronized boolean upload() {
        CspTelemetryReport report = new CspTelemetryReport(mContext);
        CspTelemetryStore store = new CspTelemetryStore(mContext);
        boolean result = true;
        ArrayList<String> stored = store.get();
        // A null from the store is treated as no stored items.
        for (String json : stored == null ? new ArrayList<String>() : stored) {
            try {
                result &= report.postAggregatedEvent(CspAggregateEvent.fromJSON(json));
            } catch (JSONException e) {
                Tracer.e(TAG, "Stored aggregate is not JSON");
            }
        }
        store.clear();
        for (CspAggregateEvent event : aggregates.values()) {
            result &= report.postAggregatedEvent(event);
        }
        aggregates.clear();
        return result;
    }

    /**
     * Returns false and leaves the map as it was if any aggregate fails to serialize or the store
     * write fails, so the aggregates stay in memory for a later sync or upload.
     */
    public synchronized boolean syncMemoryItemToDB() {
        ArrayList<String> items = new ArrayList<>();
        try {
            for (CspAggregateEvent event : aggregates.values()) {
                items.add(event.toJSON().toString());
            }
        } catch (JSONException e) {
            Tracer.e(TAG, "Aggregate not written: " + e.getMessage());
            return false;
        }
        if (!new CspTelemetryStore(mContext).store(items)) {
            return false;
        }
        aggregates.clear();
        return true;
    }
}
