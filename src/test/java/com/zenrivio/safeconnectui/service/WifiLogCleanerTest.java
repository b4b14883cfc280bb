/*
 * Checks WifiLogCleaner.deleteOldLogs against the process-wide WifiLogRepository, and checks
 * WifiCleaningScheduler's job registration. The first test inserts rows at 25, 26 and 1 hour ago
 * and stores the id of the 26-hour row as the last item id. It then runs the cleaner and expects
 * only the 25-hour row to be gone, so the stored id keeps that row past the one-day cutoff. The
 * second test schedules twice and expects a single pending job with JOB_ID.
 */
package com.zenrivio.safeconnectui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.database.WifiLogRepository;
import app.tornevex.WifiSecurityLogItem;
import wifi.WifiCleaningScheduler;

@RunWith(RobolectricTestRunner.class)
public class WifiLogCleanerTest {

    /**
     * Each row lasts 1000 ms, and the id returned by insertItem is passed back so it can be stored
     * as the last item id.
     */
    private static long insert(WifiLogRepository repo, String ssid, long start) {
        WifiSecurityLogItem item = new WifiSecurityLogItem();
        item.setSsidName(ssid);
        item.setStartTime(start);
        item.setEndTime(start + 1000);
        return repo.insertItem(item);
    }

    @Test
    public void cleanerDeletesRowsOlderThanADayButKeepsTheLastRow() {
        Context context = RuntimeEnvironment.getApplication();
        WifiLogRepository repo = WifiLogRepository.getInstance(context);
        long now = System.currentTimeMillis();
        // 25 hours is 90,000,000 ms, past the 86,400,000 ms in one day, so this row is old enough
        // to delete.
        insert(repo, "old", now - 25 * 3600_000L);
        // 26 hours (93,600,000 ms) is older still, yet the row is expected to survive because its
        // id is stored below.
        long lastId = insert(repo, "oldLast", now - 26 * 3600_000L);
        insert(repo, "recent", now - 3600_000L);
        PolicyPreferenceStore.getInstance(context).setWifiSecLogsLastItemId(lastId);

        Robolectric.buildService(WifiLogCleaner.class).create().get().deleteOldLogs();

        ArrayList<String> left = new ArrayList<>();
        for (WifiSecurityLogItem item : repo.getLogsSince(0)) {
            // contains("old") matches both "old" and "oldLast", and "recent" is matched exactly,
            // so unrelated rows are ignored.
            if (item.getSsidName().contains("old") || item.getSsidName().equals("recent")) {
                left.add(item.getSsidName()); // the repository is one per process: other tests' rows may stand
            }
        }
        assertFalse(left.contains("old"));
        assertTrue(left.contains("oldLast"));
        assertTrue(left.contains("recent"));
    }

    @Test
    public void cleaningJobIsScheduledOnce() {
        Context context = RuntimeEnvironment.getApplication();
        new WifiCleaningScheduler().ensureCleaningScheduled(context);
        // The second call must not add another job, so the pending count stays at 1.
        new WifiCleaningScheduler().ensureCleaningScheduled(context);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        assertEquals(WifiCleaningScheduler.JOB_ID, scheduler.getAllPendingJobs().get(0).getId());
    }
}
