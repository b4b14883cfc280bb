package com.zenrivio.csp.internal.base.analytics.upload;

import android.content.Context;

import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;
import com.zenrivio.csp.internal.base.analytics.AnalyticsPolicy;
import com.zenrivio.csp.internal.base.analytics.AppEventKey;
import com.zenrivio.csp.internal.base.analytics.AppUploadInfo;
import com.zenrivio.csp.internal.base.analytics.EventPolicy;
import com.zenrivio.csp.internal.base.analytics.db.CspEventUploadStore;
import com.zenrivio.csp.internal.base.analytics.db.CspUploadStore;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.utils.CoreUtils;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;
import com.zenrivio.csp.internal.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import androidx.core.util.Pair;

public class AnalyticsFrequencyFinder {

    private static final String TAG = "AnalyticsFrequencyFinder";


    /**
     * The lock is static, so every instance shares one fair lock.
     */
    private static ReentrantLock lock = new ReentrantLock(true);

    /**
     * To be synchronized using {@link #lock}
     * Contains the app-eventtype that are in the queue for later send
     */
    HashMap<AppEventKey, Boolean> appsInQueueToUpload;

    /**
     * To be synchronized using {@link #lock}
     * This list is used to the apps in queue for upload.
     */
    List<AppUploadInfo> sortedApps;

    /**
     * To be synchronized using {@link #lock}
     * Contains the last upload time for a given app-eventtype
     */
    HashMap<AppEventKey, Long> appIdToUploadTime;

    /**
     * used to look up the upload frequency of an app-eventtype
     */
    AnalyticsPolicy policyCache;

    Context context;

    /**
     * Used to check if init() was called
     */
    AtomicBoolean isLoaded = new AtomicBoolean(false);

    /**
     * Set to true, when sorted order of apps to be uploaded need to re-computed
     */
    AtomicBoolean shouldSort = new AtomicBoolean(false);

    /**
     * Nothing is loaded here. Until init runs, the public methods return early with false, null or
     * no change.
     */
    public AnalyticsFrequencyFinder(Context context, AnalyticsPolicy eventPolicy) {
        this.context = context;
        this.policyCache = eventPolicy;
        sortedApps = new ArrayList<>();
        appIdToUploadTime = new HashMap<>();
        appsInQueueToUpload = new HashMap<>();
    }

    public AppEventKey getAppEventKey() {
        return new AppEventKey();
    }

    public AppUploadInfo getAppUploadInfo() {
        return new AppUploadInfo();
    }

    public CspUploadStore getCspUploadStore(Context context) {
        return new CspUploadStore(context);
    }

    public CspEventUploadStore getCspEventUploadStore(Context context) {
        return new CspEventUploadStore(context);
    }

    /**
     * Initializes the class.
     */
    public boolean init() {
        lock.lock();
        try {
            // The flag is set before loading, so a repeat call returns true without reloading. init
            // always returns true.
            if (isLoaded.get()) {
                return true;
            }

            isLoaded.set(true);

            // This replaces the in-memory times with everything stored, keyed by app-eventtype.
            appIdToUploadTime = getCspEventUploadStore(context).getAllItems();

            populateApps();
        } finally {
            lock.unlock();
        }

        return true;
    }

    public void onUploadFinish(AppUploadInfo appUploadInfo) {
        
        if (!isLoaded.get() || appUploadInfo == null || !StringUtils.isValidString(appUploadInfo.getAppid())
                        || !StringUtils.isValidString(appUploadInfo.getEventType())) {
            return;
        }
        lock.lock();
        try {
            Tracer.i(TAG, String.format("updating lastuploadtime for  appid:%s eventtype:%s",
                            appUploadInfo.getAppid(), appUploadInfo.getEventType()));

            AppEventKey appEventKey = new AppEventKey();
            appEventKey.setAppId(appUploadInfo.getAppid());
            appEventKey.setEventType(appUploadInfo.getEventType());

            setLastUploadTime(appEventKey, DeviceUtils.getCurrentTime());

            // The whole queue is rebuilt from the store. A pair with no stored events left drops
            // out, and every frequency is re-read from policy.
            populateApps();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called after policy refreshed thread
     */
    public boolean onPolicyRefresh(String appId) {
        boolean shouldWakeUpScheduler = false;

        if (!isLoaded.get() || !CoreUtils.isAppIdValid(appId)) {
            return false;
        }

        lock.lock();
        try {
            for (AppUploadInfo appinfo : sortedApps) {
                // appId is matched ignoring case, and all event types of that app are checked.
                if (appinfo.getAppid().equalsIgnoreCase(appId)) {
                    //found the appid, now check the eventtype
                    EventPolicy eventPolicy = policyCache.getUploadPolicy(appId, appinfo.getEventType());
                    // If there is no policy, or the interval is unchanged, the old frequency is
                    // kept and does not count as a change.
                    if ((eventPolicy == null) || (eventPolicy.getEventUploadInterval() == appinfo.getUploadFrequency())) {
                        continue;
                    }

                    Tracer.i(TAG, String.format("updating frequency for appid:%s eventtype:%s frequency:%d",
                            appId,
                            appinfo.getEventType(),
                            eventPolicy.getEventUploadInterval()));
                    appinfo.setUploadFrequency(eventPolicy.getEventUploadInterval());
                    shouldWakeUpScheduler = true;
                }
            }

            if (shouldWakeUpScheduler) {
                shouldSort.set(true);
            }

            Tracer.i(TAG, "shouldwakeup scheduler is "+shouldWakeUpScheduler);
        } finally {
            lock.unlock();
        }

        return shouldWakeUpScheduler;
    }

    public boolean onNewEvents(ArrayList<AnalyticsEvent> events) {
        boolean shouldWakeUpScheduler = false;

        if (!isLoaded.get() || events == null || events.isEmpty()) {
            return false;
        }

        lock.lock();
        try {
            AppUploadInfo appUploadInfo;

            for (AnalyticsEvent event : events) {
                AppEventKey appEventKey = new AppEventKey();

                appEventKey.setAppId(event.getApplicationId());
                appEventKey.setEventType(event.getEventType());

                // An already queued pair is skipped, so its last upload time is not reset by new
                // events.
                if (appsInQueueToUpload.containsKey(appEventKey)) {
                    //already in queue, taken care later when uploaded
                    continue;
                }

                //create an entry now and put that to queue
                appUploadInfo = new AppUploadInfo();
                appUploadInfo.setAppid(appEventKey.getAppId());
                appUploadInfo.setEventType(appEventKey.getEventType());
                appUploadInfo.setLastUploadTime(DeviceUtils.getCurrentTime());

                Tracer.i(TAG, String.format("Overwriting last upload time for appid:%s eventtype:%s to current time:%s ",
                        appUploadInfo.getAppid(), appUploadInfo.getEventType(), String.valueOf(appUploadInfo.getLastUploadTime())));

                //Instead of updating it existing entry, overwrite any existing entry in client db
                setLastUploadTime(appEventKey, appUploadInfo.getLastUploadTime());

                //get the upload frequency for this appid and eventtype
                EventPolicy eventPolicy = policyCache.getUploadPolicy(appEventKey.getAppId(), appEventKey.getEventType());
                // Without a policy the frequency is not set here.
                if (eventPolicy != null) {
                    appUploadInfo.setUploadFrequency(eventPolicy.getEventUploadInterval());
                }

                Tracer.i(TAG, String.format("adding appid:%s eventtype:%s freq:%d to queue",
                        appEventKey.getAppId(), appEventKey.getEventType(), appUploadInfo.getUploadFrequency()));

                sortedApps.add(appUploadInfo);

                //add it to be map of entries in queue which is kept to mark which appid-eventtype are in queue
                appsInQueueToUpload.put(appEventKey, true);

                shouldSort.set(true);

                //wakeup the scheduler only for normal events
                if (!event.isInternalEvent()) {
                    shouldWakeUpScheduler = true;
                }
            }

            Tracer.i(TAG, "shouldwakeup scheduler is"+shouldWakeUpScheduler);

        } finally {
            lock.unlock();
        }

        return shouldWakeUpScheduler;
    }

    /**
     * Returns the next app from the queue to upload, if any
     */
    public AppUploadInfo getNextAppToUpload() {
        if (!isLoaded.get()) {
            return null;
        }

        AppUploadInfo appToUpload = null;

        lock.lock();
        try {
            if (sortedApps.isEmpty()) {
                Tracer.i(TAG, "no apps in queue for report event");
                return null;
            }

            // Sorting is lazy: it runs only after the queue or a frequency changed.
            if (shouldSort.get()) {
                shouldSort.set(false);
                Tracer.i(TAG, "sorting apps-eventtype in queue count:" + sortedApps.size());
                Collections.sort(sortedApps, AppUploadInfo.appUploadInfoComparator);
            }

            // The head is returned without being removed. It stays queued until onUploadFinish
            // rebuilds the queue.
            appToUpload = sortedApps.get(0);

            Tracer.i(TAG, String.format("next app to run is appid:%s eventtype:%s frequency:%d lastruntime:%d",
                    appToUpload.getAppid(), appToUpload.getEventType(), appToUpload.getUploadFrequency(),
                    appToUpload.getLastUploadTime()));

        } finally {
            lock.unlock();
        }

        return appToUpload;
    }

    public void deinit() {
        if (!isLoaded.get()) {
            return;
        }
        lock.lock();
        try {
            // After deinit, init loads again from the store.
            isLoaded.set(false);
            appIdToUploadTime.clear();
            sortedApps.clear();
            appsInQueueToUpload.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Populates sorted Apps from db
     */
    private void populateApps() {
        Tracer.i(TAG, "populating apps from db");
        List<AppUploadInfo> list;

        sortedApps.clear();
        appsInQueueToUpload.clear();

        list = getAllAppsToUpload();

        // The queue becomes the list from the store, with times and frequencies filled in below.
        sortedApps = list;

        if (list == null) {
            return;
        }

        for (AppUploadInfo appinfo : list) {

            AppEventKey appEventKey = getAppEventKey();

            appEventKey.setAppId(appinfo.getAppid());

            appEventKey.setEventType(appinfo.getEventType());

            //keep a map of apps-eventtype in queue
            appsInQueueToUpload.put(appEventKey, true);

            //update essentials
            appinfo.setLastUploadTime(getLastUploadTime(appEventKey));

            EventPolicy eventPolicy = policyCache.getUploadPolicy(appinfo.getAppid(), appinfo.getEventType());

            if (eventPolicy != null) {
                appinfo.setUploadFrequency(eventPolicy.getEventUploadInterval());
            }
        }

        shouldSort.set(true);
    }

    /**
     * Returns the last upload time for any app-eventtype
     *
     * @param appEventKey
     * @return the current time if none
     */
    private long getLastUploadTime(AppEventKey appEventKey) {
        long lastuploadTime = 0;

        if (appIdToUploadTime.containsKey(appEventKey)) {

            lastuploadTime = appIdToUploadTime.get(appEventKey);

            //fix a last upload time too far in the future
            if (lastuploadTime > DeviceUtils.getCurrentTime() + 432000) {
                lastuploadTime = DeviceUtils.getCurrentTime();
            }
        } else { //if this is first time app-eventtype combination
            // A pair never uploaded before counts from now.
            lastuploadTime = DeviceUtils.getCurrentTime();
        }

        return lastuploadTime;
    }

    /**
     * Associates the lastupload time to appid-eventtype
     * i.e. the last event upload for that combination is set to lastuploadtime
     *
     * @param appEventKey
     * @param lastuploadTime
     */
    private void setLastUploadTime(AppEventKey appEventKey, long lastuploadTime) {
        // The map and the store are both written, so init can rebuild the map later.
        appIdToUploadTime.put(appEventKey, lastuploadTime);
        //store it in DB so that map can be re-created
        new CspEventUploadStore(context).store(appEventKey.getAppId(), appEventKey.getEventType(), lastuploadTime);
    }
    
    
    /**
     * 
     * This will return all apps which has events in store.
     * 
     */
    public ArrayList<AppUploadInfo> getAllAppsToUpload() {
        // Gives one entry per distinct appid-eventtype pair with stored events. Time and frequency
        // start at 0 and are filled in by populateApps.
        ArrayList<AppUploadInfo> appList = new ArrayList<>();

        // fetch the app-id and event type pairs which have events to upload
        ArrayList<Pair<String, String>> appIdsEvent = getCspUploadStore(context).getUniqueAppIdsToEventType();

        if (appIdsEvent != null) {
            for (Pair<String, String> item : appIdsEvent) {
                /*
                * If there are two entries with the same appid, but different eventtype
                * both are represented in the scheduler queue
                * */
                AppUploadInfo appUploadInfo = getAppUploadInfo();
                appUploadInfo.setAppid(item.first);
                appUploadInfo.setEventType(item.second);
                appUploadInfo.setLastUploadTime(0);
                appUploadInfo.setUploadFrequency(0);

                appList.add(appUploadInfo);

            }

        }

        return appList;


    }
}
