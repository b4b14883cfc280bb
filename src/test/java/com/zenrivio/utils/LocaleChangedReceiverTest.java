/*
 * Sends ACTION_LOCALE_CHANGED to the app's own package and checks that an observer added directly
 * to LocaleChangedManager's observers list is told within five seconds.
 */
package com.zenrivio.utils;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.util.LocaleChangedManager;
import app.util.LocaleObserver;

@RunWith(RobolectricTestRunner.class)
public class LocaleChangedReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void localeBroadcastReachesObservers() throws Exception {
        final CountDownLatch told = new CountDownLatch(1);
        // The observer goes straight into the public list and is never removed, so it stays
        // registered for the rest of the process.
        LocaleChangedManager.getInstance(context).observers.add(new LocaleObserver() {
            @Override
            public void onLocaleChanged() {
                told.countDown();
            }
        });
        // setPackage limits delivery to this app's receivers, and idling the main looper delivers
        // the broadcast before the wait starts.
        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED).setPackage(context.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertTrue(told.await(5, TimeUnit.SECONDS));
    }
}
