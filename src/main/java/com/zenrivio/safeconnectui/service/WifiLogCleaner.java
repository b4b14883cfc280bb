/*
 * Runs as a scheduled job that deletes Wi-Fi log entries older than one day on a single background
 * thread. It also passes the last item id stored in PolicyPreferenceStore to the repository.
 */
package com.zenrivio.safeconnectui.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import app.database.WifiLogRepository;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WifiLogCleaner extends JobService {
    public static void runCleanup(WifiLogCleaner wifiLogCleaners){
        wifiLogCleaners.deleteOldLogs();
    }

    public final void deleteOldLogs() {
        // 24*60*60*1000 is 86,400,000 ms, which fits in an int before it is subtracted from the
        // long current time.
        long oneDayAgoTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        WifiLogRepository.getInstance(getApplicationContext()).deleteLogsOlderThan(oneDayAgoTime,PolicyPreferenceStore.getInstance(getApplicationContext()).getWifiSecLogsLastItemId());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                {
                    runCleanup(WifiLogCleaner.this);
                    return null;

                }
            }
        });
        // Shutdown lets the submitted cleanup finish but accepts no new tasks, so the thread ends
        // afterwards.
        executor.shutdown();
        // Returning false tells the system the job is already done, so it does not wait for the
        // background deletion.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the system not to reschedule the job when it is stopped.
        return false;
    }
}
