package com.zenrivio.safeconnectui.home.mainActivityMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.safeconnect.framework.datastorage.BrandingPrefs;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;

import com.zenrivio.safeconnect.framework.AppStatics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.home.cards.HomeFragment;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private PolicyPreferenceStore store;

    @Before
    public void setUp() throws Exception {
        AppStatics.reset();
        StandInServer.start();
        store = PolicyPreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        store.setUserProvisioningId("prov-1");
        store.setCspClientId("client-1");
    }

    private MainActivity launch(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    @Test
    public void mainShowsTheHomeCardsAndTheFreeDataCard() {
        // A null intent gives a plain launch with no push extras.
        MainActivity main = launch(null);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        RecyclerView cards = home.getView().findViewById(R.id.rvHomeFrag);
        assertEquals(4, cards.getAdapter().getItemCount());
        // After an idle, updateDataUsage(100, 150) yields 100 MB protected and 150 MB left on the
        // first of the four cards.
        home.updateDataUsage(100, 150);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100 MB protected this month, 150 MB left.", home.cards.get(0).getContent());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = launch(null);
        // Position 1 starts apps protection and position 3 starts settings as activities; position
        // 5 adds the rate fragment, which only shows up after the looper idles.
        main.onDrawerItemClick(1);
        assertEquals("safeconnect.intent.show_apps_protection_screen", shadowOf(main).getNextStartedActivity().getAction());
        main.onDrawerItemClick(3);
        assertEquals("safeconnect.intent.show_settings", shadowOf(main).getNextStartedActivity().getAction());
        main.onDrawerItemClick(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Rate Fragment"));
        // The help page opens the web view with the store's help URL in webViewURL.
        main.openHelpPage();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals("safeconnect.intent.show_web_view", help.getAction());
        assertEquals(store.getHelpUrl(), help.getStringExtra("webViewURL"));
    }

    @Test
    public void pushScreenExtraOpensThatScreen() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("TRIGGER", "MESSAGING").putExtra("SCREEN", "safeconnect.intent.show_wifi_logs_screen");
        MainActivity main = launch(push);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("safeconnect.intent.show_wifi_logs_screen", opened.getAction());
        // After handling the push, the activity's own intent no longer carries TRIGGER.
        assertTrue(main.getIntent().getStringExtra("TRIGGER") == null);
    }

    @Test
    public void aboutFromTheDrawerShowsTheVersion() {
        // With share off ("0"), position 6 is About; the next test sets "1" and finds share at 6
        // and About at 7.
        BrandingPrefs.getInstance(RuntimeEnvironment.getApplication()).setShowShareApp("0");
        MainActivity main = launch(null);
        main.onDrawerItemClick(6);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("About Fragment");
        // The About dialog's version field reads "Version 1.0" under this build.
        assertEquals("Version 1.0", ((TextView) about.getDialog().findViewById(R.id.tvVersionNo)).getText().toString());
    }

    @Test
    public void shareOpensTheChooserAndAboutMovesDown() {
        BrandingPrefs.getInstance(RuntimeEnvironment.getApplication()).setShowShareApp("1");
        MainActivity main = launch(null);
        main.onDrawerItemClick(6);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser whose EXTRA_INTENT is an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        main.onDrawerItemClick(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("About Fragment"));
    }
}
