/*
 * Base broadcast receiver: logs each received action at debug level, then passes the context and
 * intent to the subclass's handleIntent.
 */
package com.zenrivio.safeconnect.framework.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.logging.LoggerFacade;

public abstract class BaseReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = BaseReceiver.class.getSimpleName();
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The level check skips building the log string when debug output is off.
        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)){
            LoggerFacade.debug(LOG_TAG,"action: "+intent.getAction());
        }
        this.handleIntent(context, intent);
    }

    public abstract void handleIntent(Context context, Intent intent) ;
}
