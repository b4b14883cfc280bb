// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served by Maven Central).
package com.wireguard.android.backend;

public class Statistics {
}
