/*
 * Holds the process-wide scheduler, chosen once from the SDK level: the JobScheduler-based one
 * from Lollipop onward, and the AlarmManager-based one below it. getInstance creates the single
 * factory lazily, and getScheduler returns that same implementation every time.
 */
package com.zenrivio.csp.libs.scheduler.factory;

import android.content.Intent;
import android.os.Build;

import com.zenrivio.csp.libs.logger.Tracer;

public class InternalSchedulerFactory {

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile InternalSchedulerFactory instance = null;
    private IInternalScheduler scheduler = null;
    private static final String TAG = InternalSchedulerFactory.class.getSimpleName();
    private InternalSchedulerFactory() {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Tracer.i(TAG,"Initializing JobScheduler for android sdk version "+android.os.Build.VERSION.SDK_INT);
            scheduler = new InternalJobScheduler();
        } else {
            Tracer.i(TAG,"Initializing AlarmScheduler for android sdk version "+android.os.Build.VERSION.SDK_INT);
            scheduler = new InternalAlarmScheduler();
        }
    }

    public static InternalSchedulerFactory getInstance() {
        // The lock is taken only while no instance exists. The second check stops two racing
        // threads from each creating one.
        if(instance == null) {
            synchronized (InternalSchedulerFactory.class) {
                if(instance == null) {
                    Tracer.i(TAG,"Scheduler not initialized... Initializing scheduler");
                    instance = new InternalSchedulerFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the alarm scheduler's static Intent even when the job scheduler is the one in use.
     */
    public void setIntent(Intent intent) {
        InternalAlarmScheduler.setIntent(intent);
    }

    public IInternalScheduler getScheduler() {
        return scheduler;
    }
}
