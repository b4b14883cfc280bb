/*
 * Counts taps that switch troubleshooting logging on or off, and arms the alarms around it.
 * Callers bump the static clickCount, and scheduleClickTimer arms an alarm after the configured
 * timespan. checkLoggingState then broadcasts start or stop if enough clicks arrived, or resets
 * the count. scheduleTimeOver saves the stop time in preferences and arms the time-over alarm,
 * which resumeAfterBoot rearms from the saved time. clickCount is static and shared by every
 * caller in the process.
 */
package app.troubleshooting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import app.logging.LoggerFacade;
import app.network.AlarmUtils;
import app.network.DateFormatUtils;

import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

public class TroubleshootingUtils {

    private static final String TAG = "DebugLoggingUtils";

    /**
     * 600 s × 1000 = 600,000 ms, ten minutes.
     */
    private static final long CONSTANT_10MIN = 600L * 1000L;

    public static int clickCount;

    public static void incrementClickCount() {
        ++clickCount;
    }

    public static int getClickCount() {
        return clickCount;
    }

    public static void resetCounter(Context context) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "TSDL, resetting the clicks count and logging time");
        }
        clickCount = 0;
        PolicyPreferenceStore.getInstance(context).setTsStopLoggingTime(0L);
    }

    public static void scheduleClickTimer(Context context) {
        // The timespan preference is in seconds, so 5 becomes 5000 ms.
        long timeSpan = PolicyPreferenceStore.getInstance(context).getTsLoggingClicksTimespan() * 1000L;
        long timeToStop = System.currentTimeMillis() + timeSpan;

        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "TSDL, check clicks count after = " + (timeSpan/1000L) + " seconds");
        }
        // From API level S on, a mutability flag is required, so FLAG_IMMUTABLE is added there.
        int i = Build.VERSION.SDK_INT  >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // Request code 501 keeps this broadcast apart from the time-over alarm's 502.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                501,
                MSCIntents.TS_LOGGING_CLICK_TIMER_OVER.toIntent(context),
                i);
        scheduleAlarm(context, pendingIntent, timeToStop);
    }

    public static void checkLoggingState(Context context) {
        long requiredCount = PolicyPreferenceStore.getInstance(context).getTsLoggingEnableClicks();
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "TSDL, current counter = " + clickCount + " requiredCount = " + requiredCount);
        }
        // Example: with 5 required clicks, a count of 7 sends start if logging is idle and stop if
        // it is running; the count is not cleared on this path.
        if (clickCount >= requiredCount) {
            if(!TroubleshootingLogger.isTSLoggingInProgress()) {
                Intent intent = new Intent(MSCIntents.TS_LOGGING_START.toIntent(context));
                context.sendBroadcast(intent);
            } else {
                Intent intent = new Intent(MSCIntents.TS_LOGGING_STOP.toIntent(context));
                context.sendBroadcast(intent);
            }
        } else {
            // not enough clicks to enable/disable the logging
            LoggerFacade.debug(TAG, "TSDL, not enough clicks, reset the counter...");
            // Too few clicks clears both the count and the saved stop time.
            resetCounter(context);
        }
    }

    public static void scheduleTimeOver(Context context) {
        long loggingDuration = PolicyPreferenceStore.getInstance(context).getTsLoggingDuration() * 1000L;
        // 15 or more clicks override the configured duration with ten minutes; this is checked
        // before the count is zeroed.
        if (clickCount >= 15) {
            loggingDuration = CONSTANT_10MIN;
        }
        clickCount = 0;
        long timeToStop = System.currentTimeMillis() + loggingDuration;
        PolicyPreferenceStore.getInstance(context).setTsStopLoggingTime(timeToStop); // save in case of device reboot
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "TSDL, disable logging at = " + DateFormatUtils.formatDateTime(context, timeToStop));
        }

        int i = Build.VERSION.SDK_INT  >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                502,
                MSCIntents.TS_LOGGING_TIME_OVER.toIntent(context),
                i);
        scheduleAlarm(context, pendingIntent, timeToStop);
    }

    public static void scheduleAlarm(Context context, PendingIntent pi, long timeToStop) {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot, so the wall-clock target becomes a delay added
        // to elapsedRealtime. Example: a target 60,000 ms away at an elapsed time of 1,000,000
        // gives 1,060,000.
        long alarmTime = (timeToStop - System.currentTimeMillis()) + SystemClock.elapsedRealtime();
        AlarmUtils.setAlarmOrWarn(alarmMgr, AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pi);
    }

    public static void resumeAfterBoot(Context context) {
        long timeToStop = PolicyPreferenceStore.getInstance(context).getTsStopLoggingTime();
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "TSDL, post boot, disable logging at = " + timeToStop);
        }
        // A stop time above 0 means a session was running before the reboot; resetCounter stores 0
        // when none is.
        if (timeToStop > 0L) {
            DebugMonitoringManager.getInstance(context).startLogging();
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "TSDL, boot completed, disable logging at = " + DateFormatUtils.formatDateTime(context, timeToStop));
            }
            int i = Build.VERSION.SDK_INT  >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    502,
                    MSCIntents.TS_LOGGING_TIME_OVER.toIntent(context),
                    i);
            // Uses the same request code 502 and intent as scheduleTimeOver. A stop time already
            // past gives a negative delay, so the alarm is due at once.
            scheduleAlarm(context, pendingIntent, timeToStop);
        }
    }
}
