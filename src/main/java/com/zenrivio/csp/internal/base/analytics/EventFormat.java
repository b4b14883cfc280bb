/*
 * McCoreClientImpl builds its analytics events with json, one of these three constants.
 */
package com.zenrivio.csp.internal.base.analytics;

public enum EventFormat {
    unknown,
    json,
    raw
}
