/*
 * Checks that MSCIntentReceiver switches troubleshooting logging on and off when given the
 * TS_LOGGING_START and TS_LOGGING_STOP intents. onReceive is called directly instead of through a
 * broadcast.
 */
package com.zenrivio.safeconnectui.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenrivio.safeconnect.framework.core.MSCIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.troubleshooting.TroubleshootingLogger;

@RunWith(RobolectricTestRunner.class)
public class MSCIntentReceiverTest {

    @Test
    public void troubleshootingStartAndStopBroadcastsSwitchLogging() {
        Context context = RuntimeEnvironment.getApplication();
        MSCIntentReceiver receiver = new MSCIntentReceiver();
        receiver.onReceive(context, MSCIntents.TS_LOGGING_START.toIntent(context));
        // Because onReceive runs synchronously here, the logging state can be read right after
        // each call.
        assertTrue(TroubleshootingLogger.isTSLoggingInProgress());
        receiver.onReceive(context, MSCIntents.TS_LOGGING_STOP.toIntent(context));
        assertFalse(TroubleshootingLogger.isTSLoggingInProgress());
    }
}
