/*
 * Checks that a broadcast to the entry receiver schedules a job only once the evt.postponer flag
 * is set in the framework preferences.
 */
package com.zenrivio.android.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import framework.FrameworkPreferences;

@RunWith(RobolectricTestRunner.class)
public class EntryReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dispatchesOnlyWhenThePostponerIsOn() {
        // Dropping the singleton makes getInstance build fresh preferences. It is dropped again at
        // the end so later tests build their own.
        FrameworkPreferences.instance = null;
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        context.sendBroadcast(new Intent("x.y").setClass(context, EntryReceiver.class));
        ShadowLooper.idleMainLooper();
        // With the flag unset, the broadcast must leave the job scheduler empty.
        assertEquals(0, js.getAllPendingJobs().size());

        FrameworkPreferences.getInstance(context).preferences.edit().putBoolean("evt.postponer", true).commit();
        context.sendBroadcast(new Intent("x.y").setClass(context, EntryReceiver.class));
        ShadowLooper.idleMainLooper();
        // With the flag on, the same broadcast must leave a pending job whose id is 0x65.
        assertEquals(0x65, js.getAllPendingJobs().get(0).getId());
        FrameworkPreferences.instance = null;
    }
}
