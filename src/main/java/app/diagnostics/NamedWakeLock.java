/*
 * Names a wake lock trace task by the lock's identity hash, for example "WakeLock-12345".
 */
package app.diagnostics;

import android.os.PowerManager;

public class NamedWakeLock extends TraceTask {
    private static final String TYPE = "WakeLock";

    public NamedWakeLock(String component, String className, PowerManager.WakeLock wakeLock) {
        super(TYPE, component, className, TYPE + "-" + System.identityHashCode(wakeLock));
    }
}
