package com.zenrivio.safeconnect.framework;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import androidx.work.Configuration;

import com.appsflyer.AppsFlyerLib;
import com.zenrivio.security.SecurityContext;

import java.io.ByteArrayInputStream;

import app.activity.ActivityStateTracker;
import app.logging.AndroidFileLogger;
import app.logging.LoggerFacade;

/**
 * The application class: installs the loggers and the activity tracker, and starts the framework.
 * WorkManager initialises itself on first use with the configuration given here.
 */
public class BaseApplication extends Application implements Configuration.Provider {
    private static final String TAG = "BaseApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidFileLogger fileLogger = new AndroidFileLogger(this);
        fileLogger.setLoggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        LoggerFacade.setLogger(fileLogger);
        registerActivityLifecycleCallbacks(new ActivityStateTracker());
        // No config pack ships with this build: the framework starts with an empty one.
        SecurityContext.initialize(this, new ByteArrayInputStream(new byte[0]), new SecurityContext.InitializationCallback() {
            @Override
            public void onInitialized() {
                LoggerFacade.info(TAG, "Framework started");
            }
        });
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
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
