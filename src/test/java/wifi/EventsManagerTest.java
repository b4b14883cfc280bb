/*
 * Robolectric test that starts an EventsManager with a listener that records each callback as a
 * word. It fakes two connectivity changes through the shadow ConnectivityManager and checks that
 * the listener heard them in order.
 */
package wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsManagerTest {

    @Test
    public void connectivityBroadcastsReachTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        EventsManager manager = new EventsManager(context, new ConnectivityListener() {
            @Override
            public void onWifiConnected(String ssid, boolean secured) {
                events.add("wifi");
            }

            @Override
            public void onMobileConnected() {
                events.add("mobile");
            }

            @Override
            public void onDisconnected() {
                events.add("none");
            }
        });
        manager.start();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connected mobile network is made active before the first CONNECTIVITY_ACTION
        // broadcast, so the listener is expected to report mobile rather than wifi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper. Idling it after each one lets the receiver
        // run before the active network changes again.
        shadowOf(Looper.getMainLooper()).idle();
        // No active network stands for a disconnect, which the assertion expects as the second
        // event, none.
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        manager.stop();

        assertEquals("[mobile, none]", events.toString());
    }
}
