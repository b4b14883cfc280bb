/*
 * Immutable byte counts for download and upload, set once in the constructor and read only by
 * toString().
 */
package com.zenrivio.android.vpn.result.data;

public class TrafficStats {
    private final long bytesDown;
    private final long bytesUp;

    public TrafficStats(long bytesDown, long bytesUp) {
        this.bytesDown = bytesDown;
        this.bytesUp = bytesUp;
    }

    @Override
    public String toString() {
        return "TrafficStats{down=" + bytesDown + ", up=" + bytesUp + '}';
    }
}
