package devtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings.Secure;

import com.lanrinor.vpn.VpnRemoteService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The host's part that a device always gives and Robolectric leaves empty: an ANDROID_ID, the user's
 * consent to the VPN, and the VPN engine service bound when the app asks for it.
 */
public final class Host {

    private Host() {
    }

    public static void prepare(Application app, String androidId) {
        Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, androidId);
        ShadowVpnService.setPrepareResult(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnRemoteService.class),
                Robolectric.setupService(VpnRemoteService.class).onBind(new Intent()));
    }
}
