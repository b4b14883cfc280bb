package com.zenrivio.csp.internal.base.telemetry;

import android.content.Context;

import com.zenrivio.csp.internal.base.utils.DeviceUtils;
import com.zenrivio.csp.internal.constants.BooleanMethodReturnType;

import java.util.HashMap;

/**
 * Aggregates telemetry in memory by origin, type and name; upload hands each aggregate to
 * {@link CspTelemetryReport#postAggregatedEvent} and starts again.
 */
public class CspAggregationModel {

    private final Context mContext;
    private final HashMap<String, CspAggregateEvent> aggregates = new HashMap<>();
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
        aggregate(origin, "functioncall", fc.getFunctionName()).increment("total");
        return true;
    }

    public synchronized BooleanMethodReturnType<Long> postRawEvent(CspTelemetryOrigin origin, CspTelemetryRawEvent event) {
        if (!running) {
            return new BooleanMethodReturnType<>(false, 0L);
        }
        CspAggregateEvent aggr = aggregate(origin, event.getType(), event.getName());
        aggr.setLastActiveEvent(event.getName());
        return new BooleanMethodReturnType<>(true, aggr.increment("total"));
    }

    public synchronized boolean upload() {
        CspTelemetryReport report = new CspTelemetryReport(mContext);
        boolean result = true;
        for (CspAggregateEvent event : aggregates.values()) {
            result &= report.postAggregatedEvent(event);
        }
        aggregates.clear();
        return result;
    }

    public boolean syncMemoryItemToDB() {
        return true;
    }
}
