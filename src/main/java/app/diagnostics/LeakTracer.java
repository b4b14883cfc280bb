/*
 * Logs when weakly tracked objects are garbage collected and can list those still alive. track
 * lazily starts one shared daemon thread, and add stores a WeakReference registered with refQueue,
 * mapped to a description and creation time. The thread blocks on the queue and, as the collector
 * clears each referent, removes its entry and logs how long it lived. dump prints surviving
 * entries oldest first; close interrupts the thread, which ends its loop.
 */
package app.diagnostics;

import android.os.SystemClock;

import com.zenrivio.android.debug.CompositeLogTree;

import java.io.Closeable;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Utility to track leaked references.
 */
public final class LeakTracer extends Thread implements Closeable {
    public static final class TrackedEntry {
        public final long createdMillis;
        public final String description;

        public TrackedEntry(String description) {
            this.createdMillis = SystemClock.elapsedRealtime();
            this.description = description;
        }
    }

    public static volatile boolean enabled = false;
    public static volatile LeakTracer instance = null;
    /**
     * Keyed by the reference objects themselves, which compare by identity, so a reference taken
     * from the queue finds its own entry; guarded by synchronizing on this map.
     */
    public final HashMap<Reference<Object>, TrackedEntry> tracked;
    public final ReferenceQueue<Object> refQueue;

    public LeakTracer() {
        super("LeakTracer");

        this.tracked = new HashMap<Reference<Object>, TrackedEntry>();
        this.refQueue = new ReferenceQueue<Object>();
    }

    public final void add(Object o, String description) {
        final TrackedEntry entry = new TrackedEntry(
                "[" + o.getClass().getName() + "(" + o.hashCode() + ")] " + description);
        synchronized (this.tracked) {
            this.tracked.put(new WeakReference<Object>(o, this.refQueue), entry);
        }
        CompositeLogTree.INSTANCE.info("LeakTracer", "[Add] " + entry.description);
    }

    @Override
    public void close() {
        interrupt();
    }

    public final void dump() {
        final ArrayList<TrackedEntry> items;
        synchronized (this.tracked) {
            // Copies the values under the lock so sorting and logging do not block add or the
            // queue thread.
            items = new ArrayList<TrackedEntry>(this.tracked.values());
        }
        Collections.sort(items, new Comparator<TrackedEntry>() {
            @Override
            public int compare(TrackedEntry l, TrackedEntry r) {
                final long diff = l.createdMillis - r.createdMillis;
                // Compares by sign instead of casting the long difference to int, which could
                // overflow.
                return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
            }
        });
        for (TrackedEntry item : items) {
            CompositeLogTree.INSTANCE.info("LeakTracer", "[Dump] [d: " + (SystemClock.elapsedRealtime() - item.createdMillis) + "ms] " + item.description);
        }
    }

    public static void dumpIfEnabled() {
        if (enabled) {
            final LeakTracer inst = instance;
            if (inst != null) {
                inst.dump();
            }
        }
    }

    /**
     * Returns the object unchanged so it can wrap an expression; when disabled, nothing is
     * tracked. Checking enabled and instance again under the class lock keeps concurrent first
     * calls from starting two threads.
     */
    public static <T> T track(T object, String description) {
        if (enabled) {
            LeakTracer inst = instance;
            if (inst == null) {
                synchronized (LeakTracer.class) {
                    if (enabled && instance == null) {
                        instance = new LeakTracer();
                        instance.setDaemon(true);
                        instance.setPriority(Thread.NORM_PRIORITY - 1);
                        instance.start();
                    }
                    inst = instance;
                }
            }
            if (inst != null) {
                inst.add(object, description);
            }
        }
        return object;
    }

    @Override
    public void run() {
        try {
            for (; ; ) {
                // Blocks until the collector enqueues a cleared reference; the interrupt from
                // close makes this throw and ends the thread.
                final Reference<? extends Object> ref = this.refQueue.remove();
                final TrackedEntry entry;
                synchronized (this.tracked) {
                    entry = this.tracked.remove(ref);
                }
                CompositeLogTree.INSTANCE.info("LeakTracer", "[Finalize] [d: " + (SystemClock.elapsedRealtime() - entry.createdMillis) + "ms] " + entry.description);
            }
        } catch (InterruptedException e) {
        }
    }
}
