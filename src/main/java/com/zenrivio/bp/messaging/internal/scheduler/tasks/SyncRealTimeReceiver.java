/*
 * Triggers a messaging sync on a broadcast after dropping null arguments and intents aimed at
 * another package's component. Unlike MessagingConfigReciever, it checks no action, and it passes
 * the given context rather than the application context to MessagingInitializer.sync.
 */
package com.zenrivio.bp.messaging.internal.scheduler.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.bp.messaging.MessagingInitializer;
import com.zenrivio.bp.messaging.internal.log.MessagingLogger;

public class SyncRealTimeReceiver extends BroadcastReceiver
{

    private static final String TAG = SyncRealTimeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        MessagingLogger.debug(TAG,"Inside SyncRealTimeReceiver on receive");

        if(context == null || context.getPackageName() == null || intent == null) return;

        // Ignoring intent which are not meant for messaging sdk
        if(intent.getComponent() == null || intent.getComponent().getPackageName() ==null) return;

        if(!context.getPackageName().equals(intent.getComponent().getPackageName())) return;

        // Any exception from the sync is logged by message only, so a failed sync never crashes
        // the receiver.
        try
        {
            MessagingInitializer.sync(context);
        }
        catch (Exception e)
        {
            MessagingLogger.error(TAG, e.getMessage());
        }

    }
}
