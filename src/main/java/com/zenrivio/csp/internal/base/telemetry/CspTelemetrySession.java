package com.zenrivio.csp.internal.base.telemetry;

import java.util.ArrayList;

/**
 * One traced call: its origin, the call itself and the events raised during it.
 */
public class CspTelemetrySession {

    private CspTelemetryOrigin origin;
    private CspTelemetryFunctionCall functionCall;
    private final ArrayList<CspTelemetryRawEvent> events = new ArrayList<>();

    public CspTelemetryOrigin getOrigin() {
        return origin;
    }

    public void setOrigin(CspTelemetryOrigin origin) {
        this.origin = origin;
    }

    public CspTelemetryFunctionCall getFunctionCall() {
        return functionCall;
    }

    public void setFunctionCall(CspTelemetryFunctionCall functionCall) {
        this.functionCall = functionCall;
    }

    public ArrayList<CspTelemetryRawEvent> getEvents() {
        return events;
    }

    /**
     * Adds the event unless this session already holds it.
     */
    public void setEventinList(CspTelemetryRawEvent event) {
        if (!events.contains(event)) {
            events.add(event);
        }
    }
}
