/*
 * Checks that WifiSecurityLogsActivity reads rows from WifiLogRepository and shows them together
 * with protected and unprotected counts. The test empties the repository, writes two connected
 * rows through the insert helper, builds the activity and then idles the main looper until
 * logEntries is filled. Only after that does it check the list order, the visibility of the list
 * and both counters.
 */
package com.zenrivio.safeconnectui.home.torneVex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenrivio.safeconnectui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.WifiLogRepository;
import app.tornevex.WifiSecurityLogItem;

@RunWith(RobolectricTestRunner.class)
public class WifiSecurityLogsActivityTest {

    /**
     * Writes one connected row directly into the repository, using the SSID as the dummy name as
     * well; start and end are epoch milliseconds.
     */
    private static void insert(String ssid, boolean isProtected, long start, long end) {
        WifiSecurityLogItem item = new WifiSecurityLogItem();
        item.setSsidName(ssid);
        item.setDummyName(ssid);
        item.setConnected(true);
        item.setProtected(isProtected);
        item.setStartTime(start);
        item.setEndTime(end);
        WifiLogRepository.getInstance(RuntimeEnvironment.getApplication()).insertItem(item);
    }

    @Test
    public void screenShowsTheLastDaysNetworks() throws Exception {
        // A cutoff of Long.MAX_VALUE removes rows of every age, so rows left by earlier tests in
        // the same process cannot change the counts.
        WifiLogRepository.getInstance(RuntimeEnvironment.getApplication()).deleteLogsOlderThan(Long.MAX_VALUE, -1);
        long now = System.currentTimeMillis();
        // Cafe is unprotected and runs from one hour ago to half an hour ago; Home is protected
        // and starts half an hour ago with an end of -1. Both fall inside the last day.
        insert("Cafe", false, now - 3_600_000L, now - 1_800_000L);
        insert("Home", true, now - 1_800_000L, -1);
        WifiSecurityLogsActivity activity = Robolectric.buildActivity(WifiSecurityLogsActivity.class).setup().get();
        // Polls at most 100 times with a 20 ms sleep each, about two seconds in all, running
        // posted main-looper work each time, until logEntries is no longer empty.
        for (int i = 0; i < 100 && activity.logEntries.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Newest first, with the oldest row repeated as the timeline's end.
        assertEquals(3, activity.logEntries.size());
        assertEquals("Home", activity.logEntries.get(0).getSsidName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rvWifiSecurityLogs).getVisibility());
        // One protected row (Home) and one unprotected row (Cafe) give "1" in each counter.
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvProtectedCount)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvUnProtectedCount)).getText().toString());
    }
}
