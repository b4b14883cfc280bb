package com.zenrivio.safeconnectui.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenrivio.safeconnect.framework.AppStatics;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.onboarding.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.Store;
import vpn.bypass.BypassAppsManager;

@RunWith(RobolectricTestRunner.class)
public class MSCSystemIntentReceiverTest {

    private Context context;
    private PolicyPreferenceStore store;

    @Before
    public void landed() throws Exception {
        AppStatics.reset();
        StandInServer.start();
        Robolectric.buildActivity(SplashActivity.class).setup(); // the app's start reads the build config
        context = RuntimeEnvironment.getApplication();
        store = PolicyPreferenceStore.getInstance(context);
        // Both flags must be false before any broadcast; with first landing still pending, the
        // receiver leaves the store untouched, as the last test shows.
        store.setFirstTimeStart(false);
        store.setFirstTimeLanding(false);
    }

    /**
     * Reads the stored bypass map afresh on each call, so it can be polled while the add is still
     * being handled.
     */
    private boolean bypassed(String pkg) {
        return BypassAppsManager.fetchBypassAppsMap(context).containsKey(pkg);
    }

    @Test
    public void packageInTheCategoryJoinsTheBypassListAndLeavesItWhenRemovedNotWhenUpdated() throws Exception {
        Store.listApp("com.example.game", "Entertainment");
        Store.listApp("com.example.notes", "Tools");
        MSCSystemIntentReceiver receiver = new MSCSystemIntentReceiver();
        receiver.onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        receiver.onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // Waits at most 500 × 20 ms, about 10 seconds, for the game to appear, because the add has
        // not finished when onReceive returns; the notes package is only checked afterwards.
        for (int i = 0; i < 500 && !bypassed("com.example.game"); i++) {
            Thread.sleep(20);
        }
        assertTrue(bypassed("com.example.game"));
        assertFalse(bypassed("com.example.notes"));

        // EXTRA_REPLACING marks the removal as part of an update, so the entry must stay; the
        // plain removal below drops it, and neither is waited for.
        receiver.onReceive(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        assertTrue(bypassed("com.example.game"));
        receiver.onReceive(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        assertFalse(bypassed("com.example.game"));
    }

    @Test
    public void bootMarksTheRebootAndArmsThePendingReminder() {
        // A reminder one hour (3,600,000 ms) ahead gives the boot handling a pending time to arm
        // an alarm for.
        store.setReminderNotifyUserTime(System.currentTimeMillis() + 3_600_000L);
        new MSCSystemIntentReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(store.isDeviceRebooted());
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void nothingHappensBeforeTheFirstLanding() {
        store.setFirstTimeLanding(true);
        store.setDeviceRebooted(false);
        new MSCSystemIntentReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(store.isDeviceRebooted());
    }
}
