/*
 * Schedules and cancels one one-shot alarm that broadcasts a fixed scheduler action to
 * CspScheduledTaskManager through AlarmManager. scheduleTask and cancelScheduler both build their
 * PendingIntent from the same shared static Intent with request code 0 and the same action.
 * Because of this, the PendingIntent built for cancelling matches the one the alarm was set with,
 * and each new schedule replaces the previous alarm. setIntent can substitute another Intent, and
 * getMIntent creates the default one lazily.
 */
package com.zenrivio.csp.internal.base.scheduler.factory;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.scheduler.CspScheduledTaskManager;

class CspAlarmScheduler implements ICspScheduler {
    private final String TAG = CspAlarmScheduler.class.getSimpleName();
    /**
     * Static, so every instance, including the throwaway one the factory creates for cancelling,
     * targets the same Intent.
     */
    private static Intent mIntent = null;

    public CspAlarmScheduler() {
    }

    public static void setIntent(Intent intent) {
        mIntent = intent;
    }

    @Override
    public void cancelScheduler(Context context) {
        Intent intent = getMIntent(context);
        // The action has to match the one set in scheduleTask, or the PendingIntent built here
        // would not match the scheduled alarm.
        intent.setAction("com.zenrivio.csp.intent.action.SCHEDULER");
        // FLAG_IMMUTABLE supplies the explicit mutability flag that newer Android versions require
        // for PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if(pendingIntent != null) {
            try {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            } catch (SecurityException e) {
                Tracer.e(TAG, "SecurityException occurred while cancelling AlarmManager with message: " + e.getMessage());
            } catch (Exception e) {
                Tracer.e(TAG, "SecurityException occurred while initializing AlarmManager with message: " + e.getMessage());
            }
        }
        Tracer.i(TAG, "Scheduler cancelled");
    }

    public Intent getMIntent(Context context) {
        if (mIntent == null) {
            mIntent = new Intent(context, CspScheduledTaskManager.class);
        }
        return mIntent;
    }

    @Override
    public void scheduleTask(Context context, long timeInSeconds) {
        // Seconds become milliseconds added to wall-clock time; for example, 30 gives an alarm
        // 30000 ms from now.
        long interval = 1000 * timeInSeconds;
        Intent intent = getMIntent(context);
        intent.setAction("com.zenrivio.csp.intent.action.SCHEDULER");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if(pendingIntent != null) {
            try {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP wakes the device when it fires. The alarm fires once, so a repeat
                // needs another scheduleTask call.
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pendingIntent);
                Tracer.i(TAG, "RTC_WAKEUP: Scheduler will come back in " + timeInSeconds + " secondsfor next task ");
            } catch (SecurityException e) {
                // If the wake-up alarm is refused with a SecurityException, the same time is
                // retried with RTC, which does not wake the device and is delivered once the
                // device is next awake.
                Tracer.e(TAG, "RTC_WAKEUP: SecurityException occurred while initializing AlarmManager with message: " + e.getMessage());
                Tracer.e(TAG,"Trying to schedule again with RTC");
                try {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + interval, pendingIntent);
                    Tracer.i(TAG, "RTC: Scheduler will come back in " + timeInSeconds + " secondsfor next task ");
                } catch (SecurityException ex) {
                    Tracer.e(TAG, "RTC: SecurityException occurred while initializing AlarmManager with message: " + ex.getMessage());
                }
            } catch (Exception e) {
                Tracer.e(TAG, "Exception occurred while initializing AlarmManager with message: " + e.getMessage());
            }
        }
    }
}
