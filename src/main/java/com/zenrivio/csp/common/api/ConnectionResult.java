package com.zenrivio.csp.common.api;

/**
 * Outcome of a connect or disconnect: 0 connected, 2 not connected, 4 initialization failed or
 * timed out, 7 disconnected.
 */
public class ConnectionResult {

    private final int mStatusCode;

    public ConnectionResult(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        switch (mStatusCode) {
            case 0:
                return "Connected";
            case 2:
                return "Service not connected";
            case 4:
                return "Initialization failed";
            case 7:
                return "Disconnected";
            default:
                return "Unknown status " + mStatusCode;
        }
    }
}
