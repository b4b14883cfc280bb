package com.zenrivio.safeconnect.framework;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import app.activity.ActivityStateTracker;
import app.logging.AndroidFileLogger;
import app.logging.LoggerFacade;

/**
 * The application class: installs the loggers and the activity tracker.
 */
public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        LoggerFacade.setLogger(new AndroidFileLogger(this));
        registerActivityLifecycleCallbacks(new ActivityStateTracker());
    }

    /**
     * Starts the background services once activation has begun.
     */
    public static void initServices(Context context, Class launcherActivity, boolean fromBoot) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "initServices, launcher = " + launcherActivity + ", fromBoot = " + fromBoot);
        }
    }

    /**
     * Firebase auth is not part of this build; troubleshooting uploads go without it.
     */
    public static void initFirebaseAuth(Context context) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "initFirebaseAuth");
        }
    }

    /**
     * No dev key is known to this build, so AppsFlyer starts without one and sends nothing.
     */
    public void initAppsFlyer(Context context) {
        AppsFlyerLib.getInstance().init("", null, context);
    }
}
