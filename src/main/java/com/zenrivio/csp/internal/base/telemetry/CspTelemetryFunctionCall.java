/*
 * Describes one traced function call: its name, input size, duration, timestamp and success flag.
 * Only the name has a getter here, and CspAggregationModel keys its function-call counters on that
 * name.
 */
package com.zenrivio.csp.internal.base.telemetry;

public class CspTelemetryFunctionCall {

    private String functionName;
    private long inputSize;
    /**
     * Duration of the call in milliseconds.
     */
    private long timeTakenms;
    /**
     * Kept as text, like the other telemetry timestamps.
     */
    private String timestamp;
    private boolean success;

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setInputSize(long inputSize) {
        this.inputSize = inputSize;
    }

    public void setTimeTakenms(long timeTakenms) {
        this.timeTakenms = timeTakenms;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
