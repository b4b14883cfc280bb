/*
 * Counts live and resumed activities from Android's activity lifecycle callbacks and remembers the
 * class of the most recently resumed activity. The counters and the class are static, so other
 * code reads them through the static helpers without holding the tracker. They only change once an
 * instance is registered for lifecycle callbacks. Creation and destruction move the live count;
 * resume and pause move the resumed count.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import app.logging.LoggerFacade;

public class ActivityStateTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Raised in onActivityResumed and lowered in onActivityPaused; a value of 0 is what
     * isAppInBackground reports as background.
     */
    public static int resumedActivityCount = 0;
    /**
     * Raised in onActivityCreated and lowered in onActivityDestroyed, so it also counts stopped
     * activities that still exist.
     */
    public static int liveActivityCount = 0;
    private static final String TAG = "AppActivitiesStateCallBacks";

    /**
     * Set on every resume and never cleared on pause, so it keeps naming the last resumed activity
     * while the app is in the background.
     */
    public static Class<?> currentActivityClass;
    public static Class getCurrentActivityClass(){

        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG,"ActivityStatesCheck getCurrentActivityClass " +
                    "currentActivityClass: " +
                        currentActivityClass);
        }
        return currentActivityClass;
    }

    // No activity is currently resumed
    public static boolean isAppInBackground() {
        return resumedActivityCount == 0;
    }

    public static boolean hasLiveActivities() {
        return liveActivityCount > 0;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG,"ActivityStatesCheck onActivityCreated " +
                    "activityName: " +
                    activity.getClass());
        }
        liveActivityCount++;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG,"ActivityStatesCheck onActivityResumed " +
                    "activityName: " +
                    activity.getClass());
        }
        resumedActivityCount++;
        currentActivityClass = activity.getClass();
    }


    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        resumedActivityCount--;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (LoggerFacade.isLoggable(TAG,Log.DEBUG))
        {
            LoggerFacade.debug(TAG,"ActivityStatesCheck onActivityStopped " +
                    "activityName: " +
                    activity.getClass());
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (LoggerFacade.isLoggable(TAG,Log.DEBUG))
        {
            LoggerFacade.debug(TAG,"ActivityStatesCheck onActivityDestroyed " +
                    "activityName: " +
                    activity.getClass());
        }
        liveActivityCount--;
    }
}
