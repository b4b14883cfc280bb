/*
 * Receives the scheduler's broadcast and moves the work off the main thread. goAsync keeps the
 * broadcast alive while a background worker initializes the core, sets up module tasks and runs
 * the due tasks, and finish then releases it.
 */
package com.zenrivio.csp.internal.base.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.csp.internal.base.CspCoreService;
import com.zenrivio.csp.internal.base.CspInitializer;
import com.zenrivio.csp.internal.base.concurrency.BackgroundWorker;
import com.zenrivio.csp.libs.logger.Tracer;

/**
 * Woken by the scheduler's alarm: initializes the core if needed and runs the next task.
 */
public class CspScheduledTaskManager extends BroadcastReceiver {

    private static final String TAG = "CspScheduledTaskManager";

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        // goAsync lets onReceive return at once while the broadcast stays active until finish is
        // called, so the system does not treat the work as done too early.
        final PendingResult pending = goAsync();
        BackgroundWorker.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Module setup and task runs happen only when initialization reports success.
                    if (CspInitializer.getInstance(appContext).initialize()) {
                        CspCoreService.getInstance(appContext).initModuleTask();
                        CspTaskScheduler.getInstance(appContext).executeNextTask(appContext);
                    }
                } catch (Exception e) {
                    // Exceptions are only logged, so a failed run does not crash the process.
                    Tracer.e(TAG, "Exception in onReceive :" + e.getMessage());
                } finally {
                    // finish runs in finally, so the broadcast is released even after an
                    // exception.
                    pending.finish();
                }
            }
        });
    }
}
