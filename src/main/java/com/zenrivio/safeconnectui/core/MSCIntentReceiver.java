package com.zenrivio.safeconnectui.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenrivio.safeconnect.framework.core.BaseReceiver;
import com.zenrivio.safeconnect.framework.core.MSCIntents;

import app.logging.LoggerFacade;
import csp.CspClientManager;

/**
 * Receives the app's own broadcasts: the policy service's policy-refresh push, which fetches the
 * policy again, and the sticky notification's tap, which opens the app.
 */
public class MSCIntentReceiver extends BaseReceiver {
    public static final String TAG = "MSCIntentReceiver";

    @Override
    public void handleIntent(Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        final MSCIntents mscIntent = MSCIntents.fromIntentString(intent.getAction());
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "handleIntent mscIntent..." + mscIntent);
        }
        if (mscIntent == MSCIntents.CSP_POLICY_RECEIVER) {
            CspClientManager.ensureClientAndFetchPolicy(context.getApplicationContext());
        } else if (mscIntent == MSCIntents.STICKY_NOTIFICATION_START_ACTIVITY) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(launch);
            }
        }
    }
}
