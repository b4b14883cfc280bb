/*
 * Exercises the messaging library's broadcast receivers and its FCM service under Robolectric.
 * Each is judged by the lastSyncTime and isInitialized values it leaves in SharedPrefs, or by what
 * reaches PushManager. Each broadcast is followed by idling the main looper so receivers run
 * before the checks. The push and token helpers go through Firebase's own receiver, so the message
 * or token reaches the library's service the way Android would route it.
 */
package com.zenrivio.bp.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceIdReceiver;
import com.moengage.push.PushManager;
import com.zenrivio.bp.messaging.internal.grid.GridSchedulerReceiver;
import com.zenrivio.bp.messaging.internal.prefs.SharedPrefs;
import com.zenrivio.bp.messaging.internal.scheduler.tasks.SyncRealTimeReceiver;
import com.zenrivio.bp.messaging.push.MsgFCMMessageReceiver;

import app.vpn4.VpnLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessagingReceiversTest {
    private static final String GET_POLICY = "com.zenrivio.bp.messaging.internal.provider.CspProvider.getPolicy";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Robolectric runs the receivers when the main looper is idled, so every send idles right
     * after the broadcast.
     */
    private void send(Intent intent) {
        context.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Zero, the default passed to getLong, means no sync time has been stored.
     */
    private long lastSync() {
        return SharedPrefs.getLong(context, "lastSyncTime", 0);
    }

    @Test
    public void policyActionSyncsOnlyWhenAddressedToThisPackage() {
        // The first broadcast names only the package and must not sync. The second names the
        // receiver class and must.
        send(new Intent(GET_POLICY).setPackage(context.getPackageName()));
        assertEquals(0, lastSync());
        send(new Intent(GET_POLICY).setClass(context, MessagingConfigReciever.class));
        assertTrue(lastSync() > 0);
    }

    @Test
    public void schedulerReceiverInitializes() {
        send(new Intent().setClass(context, GridSchedulerReceiver.class));
        assertTrue(SharedPrefs.getBoolean(context, "isInitialized", false));
    }

    @Test
    public void syncRealTimeReceiverSyncs() {
        send(new Intent().setClass(context, SyncRealTimeReceiver.class));
        assertTrue(lastSync() > 0);
    }

    /** Play services hands a high-priority message to the library's receiver; Android starts the service it asks for. */
    private void push(String from) throws InterruptedException {
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        // Cleared so the wait below can only see a service started by this push.
        host.clearStartedServices();
        // FLAG_RECEIVER_FOREGROUND marks the broadcast as high priority. push_from selects the
        // handling: csp triggers a sync, and moengage goes to PushManager only when enabled.
        send(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(context, FirebaseInstanceIdReceiver.class)
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("push_from", from));
        VpnLogin.idleUntil(() -> host.peekNextStartedService() != null);
        Intent started = host.getNextStartedService();
        assertEquals(MsgFCMMessageReceiver.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services itself. The test therefore builds the service
        // from the started intent, runs its start command and waits for it to stop itself.
        Service service = Robolectric.buildService(MsgFCMMessageReceiver.class, started).create().startCommand(0, 1).get();
        VpnLogin.idleUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void fcmPayloadsGoToMoEngageWhenEnabledAndCspPayloadsSync() throws InterruptedException {
        PushManager.getInstance().payloads.clear();
        push("csp");
        assertTrue(lastSync() > 0);
        // With isProviderEnabled unset, a moengage payload must not reach PushManager.
        push("moengage");
        assertTrue(PushManager.getInstance().payloads.isEmpty());
        SharedPrefs.putBoolean(context, "isProviderEnabled", true);
        // Once the flag is enabled, exactly one payload must arrive with its push_from field
        // intact.
        push("moengage");
        assertEquals(1, PushManager.getInstance().payloads.size());
        assertEquals("moengage", PushManager.getInstance().payloads.get(0).get("push_from"));
    }

    @Test
    public void newTokenReachesMoEngage() throws InterruptedException {
        // Cleared so the final wait can only pass on the token sent here.
        PushManager.getInstance().token = null;
        // Android's part: it binds the service that the manifest names for the library's messaging events.
        Intent bind = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveService(bind, 0).serviceInfo.name;
        assertEquals(MsgFCMMessageReceiver.class.getName(), name);
        // The binder from the service's own onBind is registered for the intent. When Firebase's
        // receiver binds the messaging service, Robolectric then connects it to this instance.
        IBinder binder = Robolectric.buildService(MsgFCMMessageReceiver.class, bind).create().get().onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, name), binder);
        // As Firebase Instance ID hands on a new token.
        send(new Intent("com.google.firebase.MESSAGING_EVENT").setClass(context, FirebaseInstanceIdReceiver.class)
                .putExtra("wrapped_intent", new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1")));
        VpnLogin.idleUntil(() -> "tok-1".equals(PushManager.getInstance().token));
    }
}
