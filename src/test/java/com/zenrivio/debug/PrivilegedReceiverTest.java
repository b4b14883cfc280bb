/*
 * Checks that a broadcast sent straight to PrivilegedReceiver with the mfe.debug.gc extra set
 * reaches the receivers held in its static receivers list, with the extra intact.
 */
package com.zenrivio.debug;

import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrivilegedReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void privilegedDebugCommandIsRunAndForwarded() throws Exception {
        final CountDownLatch forwarded = new CountDownLatch(1);
        PrivilegedReceiver.receivers.add(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getBooleanExtra("mfe.debug.gc", false)) {
                    // The latch counts down only if the forwarded intent still carries the extra
                    // as true.
                    forwarded.countDown();
                }
            }
        });
        // The intent names the receiver's class, so delivery does not depend on any intent filter
        // action.
        context.sendBroadcast(new Intent().setClass(context, PrivilegedReceiver.class).putExtra("mfe.debug.gc", true));
        // Robolectric queues the broadcast on the main looper, so the looper must be idled before
        // the latch is awaited.
        ShadowLooper.idleMainLooper();
        assertTrue(forwarded.await(5, TimeUnit.SECONDS));
    }
}
