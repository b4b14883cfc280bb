/*
 * Static entry point for trace events: once enabled, it forwards each begin, end and dump request
 * to one shared EventRepository, stamping the current clocks at the moment of the call. Each
 * forwarding method first copies the volatile sink into a local, so a concurrent disable cannot
 * null it between the check and the call. With no sink, calls do nothing.
 */
package app.diagnostics;

import android.content.Context;
import android.os.SystemClock;

public final class DebugEvents {
    public interface TraceEvent {
        String getId();

        String getType();

        String getComponent();

        String getName();
    }

    public static volatile EventRepository sink = null;

    public static void recordEvent(DebugEvents.TraceEvent event) {
        final EventRepository e = sink;
        if (e != null)
            e.beginEvent(
                    event,
                    System.currentTimeMillis(),
                    SystemClock.elapsedRealtime(),
                    SystemClock.uptimeMillis());
    }

    public static void flush() {
        final EventRepository e = sink;
        if (e != null)
            e.requestDump();
    }

    /**
     * Synchronized on the class so two concurrent enables cannot create two repositories;
     * disabling closes the old repository before dropping it.
     */
    public static synchronized void setEnabled(Context ctx, boolean enable) {
        if (enable) {
            if (sink == null) {
                sink = new EventRepository(ctx);
            }
        } else {
            if (sink != null) {
                sink.close();
                sink = null;
            }
        }
    }

    public static void endEvent(String eventId) {
        final EventRepository e = sink;
        if (e != null) {
            e.endEvent(eventId,
                    SystemClock.elapsedRealtime(),
                    SystemClock.uptimeMillis());
        }
    }

    public static boolean isEnabled() {
        return sink != null;
    }
}
