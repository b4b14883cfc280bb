package app.vpn4;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings.Secure;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import app.vpn3.VpnManager;
import devtools.Host;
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
        Host.prepare(app, "device-" + UUID.randomUUID());
        Settings.Editor editor = ((Settings) new StorageManagerDelegate(app).getStorage("vpn.license")).edit();
        editor.putString("server_url", StandInServer.BASE + "vpn/");
        editor.commit();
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

    /** The VPN chain's singletons dropped, as in a new process. */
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

    /** This device's traffic, as the VPN servers count it for the VPN API stand-in. */
    public static void reportUsage(Application app, long up, long down) throws Exception {
        HttpURLConnection report = (HttpURLConnection) new URL(StandInServer.BASE + "vpn/usage").openConnection();
        report.setRequestMethod("POST");
        report.setDoOutput(true);
        try (OutputStream out = report.getOutputStream()) {
            out.write(("{\"device_id\":\"" + Secure.getString(app.getContentResolver(), Secure.ANDROID_ID) + "\",\"up_bytes_used\":" + up + ",\"down_bytes_used\":" + down + "}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, report.getResponseCode());
    }
}
