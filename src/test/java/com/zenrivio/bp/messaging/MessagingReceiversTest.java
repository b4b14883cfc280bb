package com.zenrivio.bp.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.moengage.push.PushManager;
import com.zenrivio.bp.messaging.internal.grid.GridSchedulerReceiver;
import com.zenrivio.bp.messaging.internal.prefs.SharedPrefs;
import com.zenrivio.bp.messaging.internal.scheduler.HeartBeatTaskReceiver;
import com.zenrivio.bp.messaging.internal.scheduler.tasks.SyncRealTimeReceiver;
import com.zenrivio.bp.messaging.push.MsgFCMInstanceIDService;
import com.zenrivio.bp.messaging.push.MsgFCMMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessagingReceiversTest {
    private static final String GET_POLICY = "com.zenrivio.bp.messaging.internal.provider.CspProvider.getPolicy";
    private final Context context = RuntimeEnvironment.getApplication();

    private void send(Intent intent) {
        context.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private long lastSync() {
        return SharedPrefs.getLong(context, "lastSyncTime", 0);
    }

    @Test
    public void policyActionSyncsOnlyWhenAddressedToThisPackage() {
        send(new Intent(GET_POLICY).setPackage(context.getPackageName()));
        assertEquals(0, lastSync());
        send(new Intent(GET_POLICY).setClass(context, MessagingConfigReciever.class));
        assertTrue(lastSync() > 0);
    }

    @Test
    public void schedulerReceiversInitializeAndRegisterTheEnabledProvider() {
        send(new Intent().setClass(context, GridSchedulerReceiver.class));
        assertTrue(SharedPrefs.getBoolean(context, "isInitialized", false));
        SharedPrefs.putBoolean(context, "isProviderEnabled", true);
        send(new Intent().setClass(context, HeartBeatTaskReceiver.class));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), PushManager.getInstance().token);
    }

    @Test
    public void syncRealTimeReceiverSyncs() {
        send(new Intent().setClass(context, SyncRealTimeReceiver.class));
        assertTrue(lastSync() > 0);
    }

    @Test
    public void fcmPayloadsGoToMoEngageWhenEnabledAndCspPayloadsSync() {
        PushManager.getInstance().payloads.clear();
        Intent moe = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("push_from", "moengage");
        Robolectric.buildService(MsgFCMMessageReceiver.class, moe).create().startCommand(0, 1);
        assertTrue(PushManager.getInstance().payloads.isEmpty());
        SharedPrefs.putBoolean(context, "isProviderEnabled", true);
        Robolectric.buildService(MsgFCMMessageReceiver.class, moe).create().startCommand(0, 2);
        assertEquals("moengage", PushManager.getInstance().payloads.get(0).get("push_from"));

        Intent csp = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("push_from", "csp");
        Robolectric.buildService(MsgFCMMessageReceiver.class, csp).create().startCommand(0, 3);
        ShadowLooper.idleMainLooper();
        assertTrue(lastSync() > 0);
        assertEquals(1, PushManager.getInstance().payloads.size());
    }

    @Test
    public void newTokenReachesMoEngage() {
        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1");
        Robolectric.buildService(MsgFCMInstanceIDService.class, token).create().startCommand(0, 1);
        assertEquals("tok-1", PushManager.getInstance().token);
    }
}
