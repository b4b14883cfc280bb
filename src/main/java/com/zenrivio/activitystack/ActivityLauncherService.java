/*
 * A started service that reads an Intent from the "als:pack_intent" extra and hands it to
 * ActivityStackDelegate.startActivity2, together with the "als:force_activity" flag, which
 * defaults to false. It handles one request per start command and then stops itself.
 */
package com.zenrivio.activitystack;

import app.activitystack.ActivityStackDelegate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenrivio.android.debug.CompositeLogTree;

public class ActivityLauncherService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CompositeLogTree.INSTANCE.debug("ActivityLauncherService", "onStartCommand(" + intent + ", " + flags + ", " + startId + ")");

        // Any exception, including one from a null start Intent, is logged at debug level only, so
        // stopSelf below still runs.
        try {
            Intent packIntent = intent.getParcelableExtra ("als:pack_intent");
            if (packIntent != null) {
                boolean forceActivity = intent.getBooleanExtra("als:force_activity", false);
                ActivityStackDelegate delegate = new ActivityStackDelegate(this);
                delegate.startActivity2(packIntent, forceActivity);
            }
        } catch (Exception e) {
            CompositeLogTree.INSTANCE.debugWithThrowable("ActivityLauncherService", e, "onStartCommand()");
        }

        // stopSelf(startId) stops the service only if no newer start request has arrived since.
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
