/*
 * A process-wide singleton that holds the active scheduler, a CspWorkManagerScheduler built from
 * the parameters of the first getInstance call. Later calls return the same instance and ignore
 * their parameters. The alarm scheduler is reached only through the static cancelAlarmScheduler
 * and setIntent, which both act on CspAlarmScheduler's shared static Intent.
 */
package com.zenrivio.csp.internal.base.scheduler.factory;

import android.content.Context;
import android.content.Intent;

import com.zenrivio.csp.libs.logger.Tracer;

import java.util.HashMap;

public class CspSchedulerFactory {

    private static final String TAG = CspSchedulerFactory.class.getSimpleName();
    private static volatile CspSchedulerFactory instance = null;
    private ICspScheduler scheduler;

    private CspSchedulerFactory(HashMap<String, String> params) {
        scheduler = new CspWorkManagerScheduler(params);
    }

    /**
     * A new instance is enough to cancel, because the Intent it uses is static and so yields a
     * matching PendingIntent.
     */
    public static void cancelAlarmScheduler(Context context) {
        CspAlarmScheduler cspAlarmScheduler = new CspAlarmScheduler();
        cspAlarmScheduler.cancelScheduler(context);
    }

    /**
     * Double-checked locking: the volatile field guarantees other threads see a fully constructed
     * instance once it is non-null.
     */
    public static CspSchedulerFactory getInstance(HashMap<String, String> params) {
        if (instance == null) {
            synchronized (CspSchedulerFactory.class) {
                if (instance == null) {
                    Tracer.i(TAG, "Scheduler not initialized... Initializing scheduler");
                    instance = new CspSchedulerFactory(params);
                }
            }
        } else {
            Tracer.i(TAG, "Scheduler already initialized. Skipping scheduler initialization.");
        }
        return instance;
    }

    public ICspScheduler getScheduler() {
        return scheduler;
    }

    /**
     * scheduler is assigned in the constructor, so this is true for any instance returned by
     * getInstance.
     */
    public boolean isSchedulerInitialized() {
        return (scheduler != null ? true : false);
    }

    public void setIntent(Intent intent) {
        CspAlarmScheduler.setIntent(intent);
    }
}
