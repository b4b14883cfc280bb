package com.zenrivio.csp.core;

/**
 * Kinds of system event a client may forward to {@link ICore#onReceive}.
 */
public enum EventType {
    NETWORK_CHANGE,
    BOOT_COMPLETED
}
