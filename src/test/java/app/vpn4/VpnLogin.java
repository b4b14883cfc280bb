package app.vpn4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings.Secure;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.lanrinor.vpn.VpnRemoteService;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import app.vpn3.VpnManager;
import provider.VpnManagerProvider;
import settings.Settings;
import settings.StorageManagerDelegate;
import standin.StandInServer;
import vpn.service.VpnServiceFacade;

/** For the VPN tests and tests of other parts: a fresh VPN chain on the stand-in server. */
public final class VpnLogin {

    /** The chain reset and pointed at the stand-in, for a new device and user; not yet logged in. */
    public static VpnConnectionManager prepare(Application app) throws Exception {
        StandInServer.start();
        resetSingletons();
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException e) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        ShadowVpnService.setPrepareResult(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnRemoteService.class),
                Robolectric.setupService(VpnRemoteService.class).onBind(new Intent()));
        Settings.Editor editor = ((Settings) new StorageManagerDelegate(app).getStorage("vpn.license")).edit();
        editor.putString("server_url", StandInServer.BASE + "vpn/");
        editor.commit();
        Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, "device-" + UUID.randomUUID());
        PolicyPreferenceStore.getInstance(app).setUserProvisioningId("user-" + UUID.randomUUID());
        PolicyPreferenceStore.getInstance(app).setMscAffId(7);
        return VpnConnectionManager.getInstance(app);
    }

    public static VpnConnectionManager login(Application app) throws Exception {
        VpnConnectionManager manager = prepare(app);
        boolean[] done = {false};
        manager.setSessionCallback(() -> done[0] = true);
        manager.login();
        VpnServiceFacade service = VpnManagerProvider.getVpnService(app);
        idleUntil(() -> done[0] && service.isConnected());
        return manager;
    }

    /** The VPN chain's singletons cleared, as in a new process. */
    public static void resetSingletons() throws Exception {
        VpnConnectionManager.instance = null;
        VpnConnectionManager.appContext = null;
        VpnManager.instance = null;
        Field service = VpnManagerProvider.class.getDeclaredField("vpnService");
        service.setAccessible(true);
        service.set(null, null);
    }

    /** The text of each SDK and state listener call the manager makes from now on. */
    public static List<String> record(VpnConnectionManager manager) {
        VpnConnectionManagerTest.Recorder recorder = new VpnConnectionManagerTest.Recorder();
        manager.addVpnSdkListener(recorder);
        manager.addVpnStateListener(recorder);
        return recorder.events;
    }

    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        VpnConnectionManagerTest.idleUntil(condition);
    }
}
