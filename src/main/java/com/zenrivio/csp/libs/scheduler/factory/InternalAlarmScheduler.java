/*
 * Schedules one-shot AlarmManager broadcasts for tasks, and checks or cancels them, so that
 * SchedulerBroadcastReceiver can later pass each firing on by task id. All three operations build
 * their PendingIntent from the one static Intent that getMIntent returns. They change only its
 * data URI and use the task id as the request code, so isTaskExists and cancelTask match the alarm
 * that scheduleTask set. scheduleTask cancels any earlier alarm for the id, then arms a new one at
 * the current wall-clock time plus the task's interval.
 */
package com.zenrivio.csp.libs.scheduler.factory;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.libs.scheduler.AbstractTask;

class InternalAlarmScheduler implements IInternalScheduler {
    private final String TAG = InternalAlarmScheduler.class.getSimpleName();
    /**
     * Shared by all instances and changed on every call. Extras written by scheduleTask stay on
     * it, which does not affect PendingIntent matching because extras are not compared.
     */
    private static Intent mIntent = null;

    @Override
    public synchronized void scheduleTask(Context context, AbstractTask task) {
        cancelTask(context, task.getTaskId());
        long timeInterval = task.getTaskConstraints().getTimeIntervalInMillis();
        Intent intent = getMIntent(context);
        intent.putExtra("type", "com.zenrivio.csp.libs.intent.action.SCHEDULER");
        intent.putExtra("alarm.task.id", task.getTaskId());
        String uuid = String.valueOf(task.getTaskId());
        // PendingIntent matching compares intent data, so a per-task URI lets cancel and exists
        // calls match the alarm scheduled for this task.
        intent.setData(Uri.parse("alarms://" + uuid));
        Tracer.i(TAG, "Creating pending intent with taskid :" + task.getTaskId() + ":sec=" + timeInterval / 1000);
        // FLAG_UPDATE_CURRENT puts the new extras on a matching PendingIntent that already exists
        // instead of making a second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, task.getTaskId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notifyAlarmManager(context, alarmIntent, timeInterval);
    }

    @Override
    public boolean isTaskExists(Context context, int taskId) {
        Intent intent = getMIntent(context);
        intent.setData(Uri.parse("alarms://" + taskId));
        // FLAG_NO_CREATE makes getBroadcast return null rather than create an entry, so a non-null
        // result means a PendingIntent with this id and URI is still registered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                taskId,
                intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        return (pendingIntent != null);
    }

    @Override
    public void cancelTask(Context context, int taskId) {
        Intent intent = getMIntent(context);
        intent.setData(Uri.parse("alarms://" + taskId));
        // With FLAG_UPDATE_CURRENT this returns the existing PendingIntent or creates one, so the
        // block below normally runs. It cancels both the alarm and the PendingIntent itself, after
        // which isTaskExists reports false for this id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            try {
                AlarmManager cm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                cm.cancel(pendingIntent);
                pendingIntent.cancel();
            } catch (SecurityException e) {
                Tracer.e(TAG, "SecurityException occurred while cancelling AlarmManager with message: "+e.getMessage());
            } catch (Exception e) {
                Tracer.e(TAG, "SecurityException occurred while initializing AlarmManager with message: " + e.getMessage());
            }
        }
        Tracer.i(TAG, "InternalAlarmScheduler cancelled");
    }

    /**
     * Alarms set with set() fire only once, so nothing is held that needs releasing when a task
     * completes.
     */
    @Override
    public void onTaskComplete(Context context, int taskId, AbstractTask.TaskResult result) {
    }

    /**
     * Arms the alarm at an absolute time; for example, an interval of 300000 ms fires 300 seconds
     * from now. The RTC fallback is delivered only once the device is next awake. Any other
     * exception is logged, and no alarm is set.
     */
    private void notifyAlarmManager(Context context, PendingIntent alarmIntent, long timeInterval) {
        // Schedule new alarm, falling back to RTC if RTC_WAKEUP is refused
        if (alarmIntent != null) {
            try {
                AlarmManager cm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                cm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInterval, alarmIntent);
                Tracer.i(TAG, "RTC_WAKEUP: Scheduler will come back in " + (timeInterval / 1000) + " seconds" +
                        "for next task ");
            } catch (SecurityException e) {
                Tracer.e(TAG, "RTC_WAKEUP: SecurityException occurred while initializing AlarmManager with message: " + e.getMessage());
                Tracer.e(TAG, "Trying to schedule again with RTC");
                try {
                    AlarmManager cm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    cm.set(AlarmManager.RTC, System.currentTimeMillis() + timeInterval, alarmIntent);
                    Tracer.i(TAG, "RTC: Scheduler will come back in " + (timeInterval / 1000) + " seconds" +
                            "for next task ");
                } catch (SecurityException e1) {
                    Tracer.e(TAG, "RTC: SecurityException occurred while initializing AlarmManager with message: " + e1.getMessage());
                }
            } catch (Exception e) {
                Tracer.e(TAG, "Exception occurred while initializing AlarmManager with message: " + e.getMessage());
            }
        }
    }

    /**
     * Lazily builds an explicit Intent for SchedulerBroadcastReceiver and returns the same object
     * on every later call.
     */
    public Intent getMIntent(Context context) {
        if (null == mIntent) {
            mIntent = new Intent(context, SchedulerBroadcastReceiver.class);
        }
        return mIntent;
    }

    /**
     * Replaces the shared Intent for all later calls. Passing null makes the next getMIntent build
     * the default one again.
     */
    public static void setIntent(Intent intent) {
        InternalAlarmScheduler.mIntent = intent;
    }
}
