/*
 * Mutable holder filled through setters. No field is derived from another, so remaining is not
 * computed as limit minus used, and only toString() reads trafficStats.
 */
package com.zenrivio.android.vpn.result.data;

/**
 * Plan status: bytes allowed, used and left on this device, and whether the plan is unlimited
 * (the result of the plan check).
 */
public class RemainingTraffic {
    private boolean unlimited;
    private long trafficLimit;
    private long trafficUsed;
    private long trafficRemaining;
    private TrafficStats trafficStats;

    /**
     * Stores the plan check's result as the unlimited flag that isUnlimited() returns.
     */
    public void setResult(boolean unlimited) {
        this.unlimited = unlimited;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    public long getTrafficLimit() {
        return trafficLimit;
    }

    public void setTrafficLimit(long trafficLimit) {
        this.trafficLimit = trafficLimit;
    }

    public long getTrafficUsed() {
        return trafficUsed;
    }

    public void setTrafficUsed(long trafficUsed) {
        this.trafficUsed = trafficUsed;
    }

    public long getTrafficRemaining() {
        return trafficRemaining;
    }

    public void setTrafficRemaining(long trafficRemaining) {
        this.trafficRemaining = trafficRemaining;
    }

    public void setTrafficStats(TrafficStats trafficStats) {
        this.trafficStats = trafficStats;
    }

    @Override
    public String toString() {
        // Prints the four plan values followed by the TrafficStats' own text, or "null" when none
        // was set.
        return "RemainingTraffic{unlimited=" + unlimited + ", limit=" + trafficLimit + ", used=" + trafficUsed
                + ", remaining=" + trafficRemaining + ", " + trafficStats + '}';
    }
}
