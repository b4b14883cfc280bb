/*
 * Wraps a Callable or Runnable in a FutureTask so that, when the wrapped object is a
 * DebugEvents.TraceEvent, each run is bracketed by DebugEvents.recordEvent and endEvent with its
 * id. Ordering between two tasks is handed to the wrapped objects when either is Comparable, so an
 * executor with an ordering queue sorts tasks by their payload.
 */
package app.diagnostics;

import com.zenrivio.android.debug.CompositeLogTree;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Future task that traces its wrapped task while it runs. */
public final class TraceableFutureTask<V> extends FutureTask<V>
        implements Comparable<TraceableFutureTask<V>> {

    public final Callable<V> callable;
    public final Runnable runnable;
    /**
     * Non-null only when the wrapped object itself implements TraceEvent; when null, run adds no
     * tracing.
     */
    public final DebugEvents.TraceEvent traceable;

    public TraceableFutureTask(Callable<V> callable) {
        super(callable);
        this.callable = callable;
        this.runnable = null;
        this.traceable = (callable instanceof DebugEvents.TraceEvent) ? (DebugEvents.TraceEvent) callable : null;
    }

    public TraceableFutureTask(Runnable runnable, V result) {
        super(runnable, result);
        this.callable = null;
        this.runnable = runnable;
        this.traceable = (runnable instanceof DebugEvents.TraceEvent) ? (DebugEvents.TraceEvent) runnable : null;
    }

    /** Compares this task with the given task for order. */
    @Override
    public int compareTo(TraceableFutureTask<V> another) {
        int result = 0;

        // Each constructor sets exactly one of callable and runnable, so this picks whichever is
        // present.
        Object lt = (callable != null) ? callable : runnable;
        Object rt = (another.callable != null) ? another.callable : another.runnable;

        if (lt instanceof Comparable
                && lt.getClass().isAssignableFrom(rt.getClass())) {
            result = ((Comparable) lt).compareTo(rt);
        } else if (rt instanceof Comparable
                && rt.getClass().isAssignableFrom(lt.getClass())) {
            // Only the other task's payload can do the comparison here, so its sign is flipped to
            // stay relative to this task: 3 becomes -1 and -2 becomes 1. Unrelated or
            // non-comparable payloads stay at 0.
            result = ((Comparable) rt).compareTo(lt);
            if (result > 0) {
                result = -1;
            } else if (result < 0) {
                result = 1;
            }
        }

        return result;
    }

    /**
     * Overrides run() method of the original future task to trace how long is this task runs.
     *
     * @see FutureTask#run()
     */
    @Override
    public void run() {
        if (traceable != null) {
            DebugEvents.recordEvent(traceable);
        }
        // FutureTask.run already stores task failures for get(); anything that still escapes is
        // logged and swallowed, so endEvent below is still reached.
        try {
            super.run();
        } catch (Throwable t) {
            CompositeLogTree.INSTANCE.warnWithThrowable("TraceableFutureTask", t, toString() + " run()");
        }
        if (traceable != null) {
            DebugEvents.endEvent(traceable.getId());
        }
    }

    /**
     * The overridden string method.
     *
     * @return string representation
     */
    @Override
    public String toString() {
        return (new StringBuilder(64))
                .append("TraceableFutureTask")
                .append(" { mCallable = ").append(callable)
                .append(", mRunnable = ").append(runnable)
                .append(" }")
                .toString();
    }
}
