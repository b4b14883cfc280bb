package app.diagnostics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenrivio.android.debug.CompositeLogTree;

/**
 * A handler that implemented TraceEvent allows traceable handler would trace how long a
 * message was handled by this handler
 */

public class TraceableHandler extends Handler {
    /**
     * Fallback event used when a message's callback is not itself a TraceEvent. It is volatile so
     * a value set on another thread is seen by the looper thread.
     */
    public volatile DebugEvents.TraceEvent traceable = null;

    /**
     * The constructor
     * @param looper The looper the handler attached to
     */
    public TraceableHandler(Looper looper) {
        super(looper);
    }

    /**
     * The constructor
     * @param looper The looper the handler attached to
     * @param callback The message handler callback function
     */
    public TraceableHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    /**
     * Overrides dispatchMessage to trace how long the message was processed by the handler
     * @param msg The messge to be processed by the handler
     */
    @Override
    public void dispatchMessage(Message msg) {
        // The event is captured once in a local so the start and end refer to the same event, even
        // if the field changes during dispatch.
        DebugEvents.TraceEvent traceable = null;
        // While tracing is disabled the local stays null, so neither recordEvent nor endEvent
        // runs.
        if (DebugEvents.isEnabled()) {
            Runnable callback = msg.getCallback();
            traceable = (callback != null && (callback instanceof DebugEvents.TraceEvent)) ?
                    (DebugEvents.TraceEvent) callback : this.traceable;
            if (traceable != null) {
                DebugEvents.recordEvent(traceable);
            }
        }
        // Exceptions from handling are logged and rethrown, and the event is always ended.
        try {
            super.dispatchMessage(msg);
        } catch (Throwable t) {
            CompositeLogTree.INSTANCE.warnWithThrowable("TraceableHandler", t, "dispatchMessage()");
            throw t;
        } finally {
            if (traceable != null) {
                DebugEvents.endEvent(traceable.getId());
            }
        }
    }
}
