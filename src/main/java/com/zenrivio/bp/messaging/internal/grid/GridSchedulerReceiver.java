/*
 * Reacts to any broadcast, without checking the intent, by logging and calling
 * MessagingInitializer.initialize with the flag set to true. An InitliazeException is caught and
 * logged as its error code and message, so that exception does not escape onReceive.
 */
package com.zenrivio.bp.messaging.internal.grid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.bp.messaging.MessagingInitializer;
import com.zenrivio.bp.messaging.exception.InitliazeException;
import com.zenrivio.bp.messaging.internal.log.MessagingLogger;

public class GridSchedulerReceiver extends BroadcastReceiver
{
    private static final String TAG = GridSchedulerReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent)
    {
        MessagingLogger.info(TAG,"inside onReceive");
        try
        {
                MessagingInitializer.initialize(context, true);
        }
        catch (InitliazeException e)
        {
            MessagingLogger.error(TAG,e.getErrorCode()+": "+e.getErrorMessage());
        }
    }
}
