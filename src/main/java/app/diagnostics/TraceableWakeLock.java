package app.diagnostics;

import android.content.Context;
import android.os.PowerManager;

import com.zenrivio.android.debug.CompositeLogTree;
import com.zenrivio.android.utils.ReflectionUtils;

/**
 * The traceable wake lock class
 */

public class TraceableWakeLock extends NamedWakeLock {
    public final PowerManager.WakeLock wakeLock;

    /**
     * The constructor
     * @param context The context of the application component
     * @param levelAndFlags The wake lock level/type of the wake lock
     * @param tag The component tag of the wake lock
     * @param className The class name of the wake lock which usually is the class name
     *                  of the object that holds the wake lock
     */
    public TraceableWakeLock(Context context, int levelAndFlags, String tag, String className) {
        // The null lock makes the superclass id "WakeLock-0", since identityHashCode(null) is 0.
        // getId below keys on the real lock instead. The platform lock is tagged with className,
        // not tag.
        super(tag, className, null);
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = manager.newWakeLock(levelAndFlags, className);
    }

    /** acquire the wake lock for timeout milliseconds
     * @param timeout The timeout of the wake lock
     */
    public void acquireWakeLock(long timeout) {
        // The trace starts only on the transition from not held to held, so repeated acquires do
        // not restart it.
        if (!wakeLock.isHeld()) {
            report();
        }

        // A timed lock can lapse by itself after timeout without passing through releaseWakeLock,
        // so stopTrace is not called then.
        wakeLock.acquire(timeout);

        // Warn when a timed acquire is used on a reference counted wake lock
        try {
            // Reads a hidden platform field by reflection. Any failure (field absent, access
            // refused, null value) is ignored and nothing is logged.
            if ((boolean) ReflectionUtils.getFieldValue(wakeLock, "mRefCounted")) {
                CompositeLogTree.INSTANCE.warnWithThrowable("TraceableWakeLock", new Exception("stack"),
                        "Invoking acquire(long) on a reference counted wake lock(" + getComponent() + ":" + getName() + ")");
            }
        } catch (Exception ex) {
            // do nothing
        }
    }

    /**
     * release the wake lock
     */
    public void releaseWakeLock() {
        wakeLock.release();
        // For a reference-counted lock this holds only after the last matching release, so the
        // trace spans the whole held period.
        if (!wakeLock.isHeld()) {
            end();
        }
    }

    /**
     * Sets whether this WakeLock is reference counted.
     * @param counted Reference counted field value
     */
    public void setReferenceCounted(boolean counted) {
        wakeLock.setReferenceCounted(counted);
    }
    /** get the identity of an instance of traceable wake lock
     * @return The unique string of the object */
    @Override
    public String getId() {
        // Keyed on the identity hash of the wrapped platform lock rather than the null passed to
        // the superclass.
        return getType() + "-" + System.identityHashCode(wakeLock);
    }
}
