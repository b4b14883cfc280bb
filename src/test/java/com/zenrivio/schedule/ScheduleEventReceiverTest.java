/*
 * Checks that a broadcast to ScheduleEventReceiver runs a due task held by the schedule manager.
 * The test first makes sure Framework is set up for the current application and waits for it to
 * initialise. It then registers a ScheduleTask whose reminder counts down a latch, sends the
 * broadcast, idles the main looper and waits up to five seconds for the reminder to run.
 */
package com.zenrivio.schedule;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.safeconnect.framework.AppStatics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.schedule.ScheduleManagerImpl;
import app.schedule.ScheduleTask;
import framework.Framework;
import schedule.ScheduleItem;

@RunWith(RobolectricTestRunner.class)
public class ScheduleEventReceiverTest {
    /**
     * Static so that the static nested Reminder can reach it; the test assigns a new one-count
     * latch before registering the task.
     */
    static CountDownLatch fired;

    static class Reminder implements ScheduleReminder {
        @Override
        public void showReminder(Context context, int ruid, ScheduleItem s) {
            fired.countDown();
        }
    }

    @Test
    public void alarmFiresTheDueTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Framework.instance is static and may be left over from another test's application; when
        // it is missing or bound to a different context, the statics are reset and app.onCreate()
        // builds it again.
        if (Framework.instance == null || Framework.instance.appContext != app) {
            AppStatics.reset();
            app.onCreate();
        }
        Framework.getInstance(app).waitInitialization();
        ScheduleManagerImpl manager = (ScheduleManagerImpl) Framework.getInstance(app).findDelegable("mfe.schedule");
        fired = new CountDownLatch(1);
        // The put holds the manager's monitor, so it cannot interleave with code that synchronizes
        // on the manager.
        synchronized (manager) {
            manager.tasks.put("test://due", new ScheduleTask("test://due", null, new Reminder(), 0, 0, 0, 0));
        }
        app.sendBroadcast(new Intent().setClass(app, ScheduleEventReceiver.class));
        ShadowLooper.idleMainLooper();
        // The reminder may run on another thread, so the test waits on the latch for up to five
        // seconds instead of checking once.
        assertTrue(fired.await(5, TimeUnit.SECONDS));
    }
}
