package com.zenrivio.csp.internal.base.analytics.events;

/**
 * An aggregated call-count event of the SDK's own telemetry.
 */
public class InstruEvent extends LogEvent {

    public void setAveragerequestsize(Long size) {
        data.put("averagerequestsize", String.valueOf(size));
    }

    public void setAvgtime(Long time) {
        data.put("avgtime", String.valueOf(time));
    }

    public void setCallcount(Long count) {
        data.put("callcount", String.valueOf(count));
    }
}
