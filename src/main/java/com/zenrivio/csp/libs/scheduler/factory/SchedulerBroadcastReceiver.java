/*
 * Receives the alarms armed by InternalAlarmScheduler and, for the scheduler type, starts
 * SchedulerIntentService with the task id so that the work runs outside the receiver. A missing
 * type or any other value leads to no work.
 */
package com.zenrivio.csp.libs.scheduler.factory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.libs.scheduler.services.SchedulerIntentService;

public final class SchedulerBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = SchedulerBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Tracer.d(TAG, "Inside Scheduler Broadcast receiver onreceive");
        String type = intent.getStringExtra("type");
        if (type != null) {
            // compareTo returns 0 only for equal strings. The wakeup type is matched, but nothing
            // is done for it.
            if (type.compareTo("com.zenrivio.csp.libs.intent.action.SCHEDULER") == 0) {
                handleAlarmManagerWakeUp(context, intent);
            } else if (type.compareTo("cspUtils.scheduler.intent.wakeup") == 0) {
            }
        }
    }

    private void handleAlarmManagerWakeUp(Context context, Intent intent) {
        // Stays 0 when the intent has no extras, and getInt also yields 0 for a missing key. Both
        // cases end at the invalid-id return below.
        int taskId = 0;
        Bundle bundleExtra = intent.getExtras();
        if (null != bundleExtra) {
            taskId = bundleExtra.getInt("alarm.task.id");
        }
        Tracer.i(TAG, "Handling alarm manager wake up for taskid :" + taskId);
        if (taskId <= 0) {
            Tracer.d(TAG, "task id is invalid");
            return;
        }
        // Only the task id is forwarded; the alarm's type extra and data URI are not passed on.
        Intent i = new Intent(context, SchedulerIntentService.class);
        i.putExtra("alarm.task.id", taskId);
        context.startService(i);
    }
}
