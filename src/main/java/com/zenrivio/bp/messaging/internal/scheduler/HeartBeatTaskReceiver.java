/*
 * Does the same as GridSchedulerReceiver. Each broadcast, whatever its intent, is logged and
 * triggers MessagingInitializer.initialize with the flag true. An InitliazeException is caught and
 * logged as code and message instead of escaping onReceive.
 */
package com.zenrivio.bp.messaging.internal.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.bp.messaging.MessagingInitializer;
import com.zenrivio.bp.messaging.exception.InitliazeException;
import com.zenrivio.bp.messaging.internal.log.MessagingLogger;

public class HeartBeatTaskReceiver extends BroadcastReceiver {
    private static final String TAG = HeartBeatTaskReceiver.class.getSimpleName();

    public HeartBeatTaskReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MessagingLogger.info(TAG, "inside onReceive of HeartBeatTaskReceiver");
        try {
            MessagingInitializer.initialize(context, true);
        } catch (InitliazeException e) {
            MessagingLogger.error(TAG, e.getErrorCode() + ": " + e.getErrorMessage());
        }

    }
}
