/*
 * Counts started activities and, when that count falls back to zero, checks on a background thread
 * whether a lifecycle upload is due under policy. onActivityStarted raises the counter and records
 * the activity's local class name. onActivityStopped lowers it only for recorded names, and on
 * reaching zero hands uploadEvents to BackgroundWorker. uploadEvents compares the stored last
 * trigger time with the policy's minimum interval, and when enough time has passed it notifies
 * CspTaskScheduler, stores the new time and writes Crashlytics keys. The counter and name set have
 * no locking and depend on Android delivering these callbacks on the main thread.
 */
package com.zenrivio.csp.internal.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zenrivio.csp.internal.base.concurrency.BackgroundWorker;
import com.zenrivio.csp.internal.base.crashlytics.FirebaseCrashlytics;
import com.zenrivio.csp.libs.logger.LogUtils;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.policy.CspPolicyClientV2;
import com.zenrivio.csp.internal.base.policy.CspPolicyConfigSerializer;
import com.zenrivio.csp.internal.base.policy.CspPolicyInfo;
import com.zenrivio.csp.internal.base.scheduler.CspTaskScheduler;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;
import com.zenrivio.csp.internal.base.utils.EnvUtils;
import com.zenrivio.csp.internal.base.utils.SharedPrefUtils;
import com.zenrivio.csp.internal.base.utils.StringUtils;
import com.zenrivio.csp.internal.constants.PolicyLookup;

import java.util.HashSet;

public class CspActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {
    private Context mContext;
    private static final String TAG = "CspActivityLifeCycleListener";
    private int activitiesCount = 0;
    /**
     * Local class names seen in onActivityStarted; a stop is counted only when its name is in this
     * set. Entries are added here but never removed, so a name stays recorded once its activity
     * has started.
     */
    private HashSet<String> mapStartedActivities;

    public CspActivityLifeCycleListener(Context mContext) {
        // Keeps the application context rather than the passed one, so this long-lived listener
        // does not hold on to an Activity.
        this.mContext = mContext.getApplicationContext();
        mapStartedActivities = new HashSet<>();
    }
    /**
     * Sets the compliance id key only when StringUtils.isValidString accepts the cached device id;
     * the log flag and environment keys are always set. Called only after an upload has actually
     * been triggered.
     */
    private void logToCrashlytics() {
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance(mContext);
        if (firebaseCrashlytics != null) {
            String complianceID = McCSPClientImpl.getInstance(mContext).getCachedDeviceId();
            if (StringUtils.isValidString(complianceID)) {
                firebaseCrashlytics.setStringKeyBasic("c_id", complianceID);
            }

            firebaseCrashlytics.setBoolKeyBasic("log_enabled",LogUtils.isLogEnabled(mContext));
            firebaseCrashlytics.setStringKeyBasic("env", EnvUtils.getEnvironment(mContext));
            firebaseCrashlytics.logReportAndPrintDebug("env", EnvUtils.getEnvironment(mContext));
        }
    }

    private void uploadEvents() {
        // Stored time of the last trigger; it is subtracted from DeviceUtils.getCurrentTime below,
        // so both must be in the same unit.
        long lastLifeCycleEvent = SharedPrefUtils.getLifeCycleEventTriggered(mContext);
        Tracer.i(TAG, "Last uploaded time :"+lastLifeCycleEvent);
        CspPolicyClientV2 mCspPolicyClientV2 = new CspPolicyClientV2(mContext, false, true);

        // If the policy, its body or its general settings is null, the method returns without
        // triggering and leaves the stored time unchanged.
        CspPolicyInfo policyInfo = mCspPolicyClientV2.getSerializedPolicy("e4924ad0-c513-11e3-be43-ef8523d0c858", PolicyLookup.cacheThenDefault);
        //Check general settings param, enable life cycle event
        // check lifecycle upload min time from serializable
        // if current time is greater than lastLifeCycleEvent time interval
        if ((policyInfo != null) && (policyInfo.getPolicy() != null) && (policyInfo.getPolicy().getGeneralSettings() != null)) {
            CspPolicyConfigSerializer generalPolicy = policyInfo.getPolicy().getGeneralSettings();
            long minLifeCycleInterval = generalPolicy.getLifecycleUploadMinTime();
            if (!generalPolicy.isLifeCycleUploadEnabled()) {
                Tracer.w(TAG, "Lifecycle event upload is disabled from policy");
                return;
            }

            long currentTimeSinceEpoch = DeviceUtils.getCurrentTime();
            Tracer.i(TAG, "lifeCycleInterval :"+minLifeCycleInterval);
            // The test is strictly greater. For example, with last = 1000 and interval = 300, now
            // = 1200 gives 200, which is not over 300, so it logs 100 remaining; now = 1400 gives
            // 400, so it triggers. An elapsed time of exactly 300 still waits.
            if (currentTimeSinceEpoch - lastLifeCycleEvent > minLifeCycleInterval) {
                // The scheduler is notified before the new time is persisted, so the interval
                // counts from the moment of this trigger.
                Tracer.i(TAG, "current time :"+currentTimeSinceEpoch +" greater than "+(lastLifeCycleEvent+ minLifeCycleInterval));
                //Call life cycle event
                CspTaskScheduler.getInstance(mContext).notify(mContext);
                //update last event triggering time
                SharedPrefUtils.setLifeCycleEventTriggered(mContext, currentTimeSinceEpoch);
                logToCrashlytics();
            }
            else {
                Tracer.i(TAG, "Time remaining =" + (minLifeCycleInterval - (currentTimeSinceEpoch - lastLifeCycleEvent)) + " secs");
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Pre-increment, so the logged value is the count that includes this activity.
        int activityCount = ++activitiesCount;
        mapStartedActivities.add(activity.getLocalClassName());
        Tracer.i(TAG, "Activity started.. count after increment =" + activityCount + ", name=" + activity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stops for names that were never recorded are ignored, so they cannot pull the counter
        // down.
        if (mapStartedActivities.contains(activity.getLocalClassName())) {
            int activityCount = --activitiesCount;
            Tracer.i(TAG, "Activity stopped.. count after decrement =" + activityCount + ", name=" + activity.getLocalClassName());
            if (activityCount <= 0) {
                // Resets to zero, so a count that went negative restarts cleanly and the next
                // start counts from one.
                activitiesCount = 0;
                // The policy read, preference access and scheduler notify run off the callback
                // thread.
                BackgroundWorker.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadEvents();
                    }
                });
            }
        } else {
            Tracer.i(TAG, "This activity is not added " + activity.getLocalClassName());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
