/*
 * Contract for a telemetry backend: start, stop, post sessions, upload and persist.
 */
package com.zenrivio.csp.internal.base.telemetry;

public interface ITelemetry {

    boolean init();

    boolean deinit();

    boolean post(CspTelemetrySession session);

    boolean upload();

    boolean syncMemoryItems();
}
