/*
 * Maps each incoming broadcast action to an MSCIntents constant and runs the matching work. That
 * work is a policy fetch, a user notification, removing a notification, a troubleshooting logging
 * step, or opening the app. Every branch passes the application context on, so nothing it starts
 * holds the receiver's short-lived context. The logging branches depend on each other: a start
 * schedules a time-over, and that time-over later comes back here through the same path as an
 * explicit stop.
 */
package com.zenrivio.safeconnectui.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenrivio.safeconnect.framework.core.BaseReceiver;
import com.zenrivio.safeconnect.framework.core.MSCIntents;

import app.logging.LoggerFacade;
import app.troubleshooting.DebugMonitoringManager;
import app.troubleshooting.TroubleshootingUtils;
import csp.CspClientManager;
import systemnotify.SystemNotifier;

/**
 * Receives the app's own broadcasts: the policy service's policy-refresh push, which fetches the
 * policy again, the sticky notification's tap, which opens the app, the weekly upgrade reminder
 * alarm and its dismiss action, and the troubleshooting logging switches and timers.
 */
public class MSCIntentReceiver extends BaseReceiver {
    public static final String TAG = "MSCIntentReceiver";

    @Override
    public void handleIntent(Context context, Intent intent) {
        // Without an action there is nothing to map, so the broadcast is ignored.
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        // An action that matches none of the constants checked below falls through every branch
        // and does nothing.
        final MSCIntents mscIntent = MSCIntents.fromIntentString(intent.getAction());
        // Checking the log level first means the debug string is only built when it will be
        // written.
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "handleIntent mscIntent..." + mscIntent);
        }
        if (mscIntent == MSCIntents.CSP_POLICY_RECEIVER) {
            CspClientManager.ensureClientAndFetchPolicy(context.getApplicationContext());
        } else if (mscIntent == MSCIntents.USER_UPGRADE_NOTIFICATION) {
            SystemNotifier.getInstance().notifyUser(context.getApplicationContext(), SystemNotifier.NOTIFICATION_ID_LIMIT_OVER_PRIVACY);
        } else if (mscIntent == MSCIntents.NOTIFICATION_ACTION_RECEIVER) {
            SystemNotifier.getInstance().removeNotification(context.getApplicationContext());
        } else if (mscIntent == MSCIntents.TS_LOGGING_CLICK_TIMER_OVER) {
            TroubleshootingUtils.checkLoggingState(context.getApplicationContext());
        } else if (mscIntent == MSCIntents.TS_LOGGING_START) {
            // The time-over is scheduled before logging starts. When it fires, it comes back as
            // TS_LOGGING_TIME_OVER and takes the stop branch below.
            TroubleshootingUtils.scheduleTimeOver(context.getApplicationContext());
            DebugMonitoringManager.getInstance(context).startLogging();
        } else if (mscIntent == MSCIntents.TS_LOGGING_STOP || mscIntent == MSCIntents.TS_LOGGING_TIME_OVER) {
            // A manual stop and a time-over do the same thing: reset the troubleshooting counter,
            // then stop logging.
            TroubleshootingUtils.resetCounter(context.getApplicationContext());
            DebugMonitoringManager.getInstance(context).stopLogging();
        } else if (mscIntent == MSCIntents.STICKY_NOTIFICATION_START_ACTIVITY) {
            // Returns null when the package has no launcher activity, and in that case nothing is
            // started.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                // NEW_TASK is needed because a receiver's context is not an activity.
                // RESET_TASK_IF_NEEDED brings an existing task forward in its launch state.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(launch);
            }
        }
    }
}
