/*
 * Checks that the launcher activity and the launcher service each take an Intent stored under
 * their own extra key, act on it and then end themselves.
 */
package com.zenrivio.activitystack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {
    private final Intent packed = new Intent("safeconnect.intent.show_main");

    @Test
    public void activityStartsThePackedIntentAndFinishes() {
        // Only create is run. The next started activity carrying the packed action shows the
        // wrapped intent was started unchanged, and isFinishing shows the activity closed right
        // after.
        ActivityController<ActivityLauncherActivity> c = Robolectric.buildActivity(ActivityLauncherActivity.class,
                new Intent().putExtra("ala:pack_intent", packed)).create();
        assertEquals("safeconnect.intent.show_main", shadowOf(c.get()).getNextStartedActivity().getAction());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void serviceHandsThePackedIntentOnAndStops() {
        // startCommand with flags 0 and start id 1 drives onStartCommand. The service must then
        // have called stopSelf.
        ServiceController<ActivityLauncherService> c = Robolectric.buildService(ActivityLauncherService.class,
                new Intent().putExtra("als:pack_intent", packed)).create().startCommand(0, 1);
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }
}
