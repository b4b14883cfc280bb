/*
 * Receives traffic counters, with bytes sent first and bytes received second.
 */
package com.zenrivio.android.vpn.result.listener;

public interface TrafficListener {
    void onTrafficUpdate(long bytesOut, long bytesIn);
}
