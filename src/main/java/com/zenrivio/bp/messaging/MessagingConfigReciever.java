/*
 * Handles a broadcast by running the messaging sync on the application context, but only when the
 * intent's component belongs to this app's own package and its action equals one fixed string. Any
 * exception from the sync is caught and logged, so it never escapes the receiver.
 */
package com.zenrivio.bp.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.bp.messaging.internal.log.MessagingLogger;

public class MessagingConfigReciever extends BroadcastReceiver
{

    private static final String TAG = MessagingConfigReciever.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(context == null || context.getPackageName() == null || intent == null) return;

        if(intent.getComponent() == null || intent.getComponent().getPackageName() ==null) return;

        // Intents whose explicit component names another package are dropped here.
        if(!context.getPackageName().equals(intent.getComponent().getPackageName())) return;

        if (intent != null && intent.getAction() != null) {

            if(intent.getAction().compareTo("com.zenrivio.bp.messaging.internal.provider.CspProvider.getPolicy") == 0){
                try {
                    MessagingInitializer.sync(context.getApplicationContext());
                } catch (Exception e) {
                    MessagingLogger.error(TAG, e.getMessage());
                }
            }
        }
    }
}
