/*
 * Runs MainActivity under Robolectric with a VpnConnectionManager logged in through VpnLogin. It
 * checks what HomeFragment shows when the VPN connects, disconnects, changes country and reaches
 * the free data limit. setUp seeds PolicyPreferenceStore with a client id, Germany as the current
 * and chosen location, and a three-country list, then idles until the fragment tagged HomeFragment
 * exists. Tests click the fragment's views, read its fields, and wait with VpnLogin.idleUntil
 * because connection results arrive asynchronously.
 */
package app.home.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.home.mainActivityMgr.MainActivity;
import com.zenrivio.safeconnectui.service.ProtectionRules;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import app.vpn4.VpnConnectionManager;
import app.vpn4.VpnLogin;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private VpnConnectionManager manager;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        // POST_NOTIFICATIONS is a runtime permission; granting it on the shadow application makes
        // permission checks during the test succeed.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        manager = VpnLogin.login(app);
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(app);
        store.setCspClientId("client-1");
        store.setCurrentVpnLocation("de");
        store.setCurrentUserSelectedLocation("de");
        // A JSON array of lowercase codes; the country picker test finds jp among them.
        store.setCountryList("[\"ca\", \"de\", \"jp\"]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the queued transaction that adds HomeFragment, so the tag lookup below finds it.
        shadowOf(Looper.getMainLooper()).idle();
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
    }

    private String text(int id) {
        // Looks the id up in the fragment's root view; an id missing from that view gives a
        // NullPointerException.
        return ((TextView) home.getView().findViewById(id)).getText().toString();
    }

    private String snackbar() {
        // Reads the message text from the custom snackbar layout held in infoBar.
        return ((TextView) home.infoBar.getView().findViewById(R.id.tv_customSnackBar)).getText().toString();
    }

    @Test
    public void protectButtonConnectsThenDisconnects() throws Exception {
        // Reports 0 bytes up and 50 × 1024 × 1024 down. Against the 250 MB free allowance this
        // leaves the 200 MB asserted on the first card.
        VpnLogin.reportUsage(app, 0, 50L * 1024 * 1024);
        home.protectButton.performClick();
        // Waits until the manager reports connected and the button reads Stop VPN.
        VpnLogin.idleUntil(() -> manager.isVpnConnected() && "Stop VPN".equals(home.protectButton.getText().toString()));
        assertEquals("VPN: On", text(R.id.tvVpnStatus));
        assertEquals("Germany", text(R.id.tvCountryName));
        assertEquals("50 MB protected this month, 200 MB left.", home.cards.get(0).getContent());
        assertEquals("You're connected through Germany.", snackbar());
        home.protectButton.performClick();
        // Moves the paused looper's clock one second so delayed posts from the stop tap run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VpnLogin.idleUntil(() -> !manager.isVpnConnected() && "Start VPN".equals(home.protectButton.getText().toString()));
        assertEquals("VPN: Off", text(R.id.tvVpnStatus));
    }

    @Test
    public void coachMarkShowsOverTheHomeUntilGotIt() {
        // The coach mark lives in HomeFragment's child fragment manager and is already showing
        // after setUp.
        DialogFragment coach = (DialogFragment) home.getChildFragmentManager().findFragmentByTag("CoachMarkFragment");
        coach.getDialog().findViewById(R.id.btnGotIt).performClick();
        assertTrue(PolicyPreferenceStore.getInstance(app).isVpnCoachmarkShown());
    }

    @Test
    public void disconnectPopupKeepsTheVpnOnOrStopsItSoTheNextTapStartsIt() throws Exception {
        // Turns the disconnect popup back on, so tapping while connected asks first instead of
        // stopping at once.
        PolicyPreferenceStore.getInstance(app).setDontShowVpnDisconnectPopup(false);
        PolicyPreferenceStore.getInstance(app).setVpnManuallyConnected(false); // an earlier test may end connected
        VpnLogin.reportUsage(app, 0, 50L * 1024 * 1024);
        home.protectButton.performClick();
        VpnLogin.idleUntil(() -> manager.isVpnConnected() && "Stop VPN".equals(home.protectButton.getText().toString()));
        MainActivity main = (MainActivity) home.getActivity();
        // While connected, this tap opens the popup tagged connected dialog on the activity's
        // fragment manager.
        home.protectButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("connected dialog"))
                .getDialog().findViewById(R.id.btnOKPriamary).performClick();
        // The primary button keeps the VPN on, so the connection and the label stay unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isVpnConnected());
        assertEquals("Stop VPN", home.protectButton.getText().toString());

        home.protectButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("connected dialog"))
                .getDialog().findViewById(R.id.btnCancelSecondary).performClick();
        VpnLogin.idleUntil(() -> !manager.isVpnConnected() && "Start VPN".equals(home.protectButton.getText().toString()));
        home.protectButton.performClick();
        VpnLogin.idleUntil(() -> manager.isVpnConnected() && "Stop VPN".equals(home.protectButton.getText().toString()));
    }

    @Test
    public void usedUpFreeDataShowsTheDataOverDialogWhoseButtonOpensTheUpgrade() throws Exception {
        // 250 × 1024 × 1024 bytes is the whole free allowance, so tapping Start shows the
        // data-over popup instead of connecting.
        VpnLogin.reportUsage(app, 0, 250L * 1024 * 1024);
        home.protectButton.performClick();
        MainActivity main = (MainActivity) home.getActivity();
        VpnLogin.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("connected dialog") != null);
        Dialog over = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("connected dialog")).getDialog();
        assertEquals(app.getString(R.string.popup_protection_limit_over, 250),
                ((TextView) over.findViewById(R.id.tvPrimaryDialogContent)).getText().toString());
        over.findViewById(R.id.btnOKPriamary).performClick();
        // The upgrade screen is started by this action string, which the shadow activity records.
        assertEquals("safeconnect.intent.show_upgrade_to_premium", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void choosingACountryReconnectsInIt() throws Exception {
        ProtectionRules.vpnListener = null;
        // Clears ProtectionRules' static listener and registers it again for this application.
        ProtectionRules.initVpnListener(app);
        home.protectButton.performClick();
        VpnLogin.idleUntil(manager::isVpnConnected);
        // Only events from here on are recorded, so the final check sees just the country switch.
        List<String> events = VpnLogin.record(manager);
        home.countrySelector.performClick();
        VpnLogin.idleUntil(() -> home.countryPicker.getDialog() != null);
        RecyclerView list = home.countryPicker.getDialog().findViewById(R.id.rvCountryList);
        // Measuring and laying out the list by hand at 720 × 2000 px makes the RecyclerView bind
        // view holders, so findViewHolderForAdapterPosition can return the jp row.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        int jp = 0;
        while (!"jp".equals(home.countryItems.get(jp).getCode())) jp++;
        list.findViewHolderForAdapterPosition(jp).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) home.getActivity().getSupportFragmentManager().findFragmentByTag("connected dialog"))
                .getDialog().findViewById(R.id.btnOKPriamary).performClick();
        // Moves the looper clock four seconds so delayed reconnect work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(app);
        VpnLogin.idleUntil(() -> manager.isVpnConnected() && "jp".equals(store.getCurrentVpnLocation()));
        assertEquals("Japan", text(R.id.tvCountryName));
        assertEquals("You're connected through Japan.", snackbar());
        // The switch both stopped the tunnel and reconnected in jp.
        assertTrue(events.contains("stopped") && events.contains("connected:jp"));
    }
}
