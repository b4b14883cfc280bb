/*
 * Covers the routing decisions of SplashActivity. Each launch builds a new activity, advances the
 * main looper five seconds and then reads the action of the first activity it started. Store
 * values set between launches select the route: a fresh store goes to the EULA, and an older
 * stored version name shows the what's-new dialog first. A cleared first-time flag goes to the
 * quick tour until ZenbeDex-over is set, and a newer app version with force upgrade on goes to the
 * upgrade screen.
 */
package com.zenrivio.safeconnectui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.zenrivio.safeconnect.framework.datastorage.AppConfigPreferenceStore;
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

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private PolicyPreferenceStore store;

    @Before
    public void setUp() throws Exception {
        AppStatics.reset();
        // AppStatics is reset and StandInServer started before every test, so each launch starts
        // from a fresh store.
        StandInServer.start();
        store = PolicyPreferenceStore.getInstance(RuntimeEnvironment.getApplication());
    }

    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing five seconds runs every main-looper task posted with a delay up to that
        // length, so a splash delay within it has elapsed before the caller looks for the next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return splash;
    }

    private String next(SplashActivity splash) {
        // When no activity was started the shadow returns null, and getAction then throws, which
        // fails the test.
        return shadowOf(splash).getNextStartedActivity().getAction();
    }

    @Test
    public void freshInstallGoesToTheEula() {
        assertEquals("safeconnect.intent.show_eula", next(launch()));
    }

    @Test
    public void upgradeShowsWhatsNewThenTheEula() {
        // Storing "0.9" as the version name makes the start look like an upgrade; the fragment tag
        // looked up below must match the tag SplashActivity uses.
        AppConfigPreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setVersionName("0.9");
        SplashActivity splash = launch();
        DialogFragment whatsNew = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("WhatsNewDialog Fragment");
        whatsNew.getDialog().findViewById(R.id.btnGetStarted).performClick();
        // Idling after the click runs the navigation that the Get Started button posts, before the
        // next activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.isWhatsNewPageAccepted());
        assertEquals("safeconnect.intent.show_eula", next(splash));
    }

    @Test
    public void laterStartGoesToTheTourUntilItIsOverThenToMain() {
        store.setFirstTimeStart(false);
        assertEquals("safeconnect.intent.show_quick_tour", next(launch()));
        // The same store goes to main once the tour is marked over, so this flag alone separates
        // the two routes on a later start.
        store.setZenbeDexOver(true);
        assertEquals("safeconnect.intent.show_main", next(launch()));
    }

    @Test
    public void newerPolicyVersionWithTheFlagOnForcesTheUpgrade() {
        store.setFirstTimeStart(false);
        store.setZenbeDexOver(true);
        launch();
        // With version "2.0" and the flag on, the route is force upgrade; with the same version
        // and the flag off it is main, so the flag decides between them.
        store.setAppNewerVersion("2.0");
        store.setForceUpgradeEnabled(true);
        assertEquals("safeconnect.intent.show_force_upgrade_screen", next(launch()));
        store.setForceUpgradeEnabled(false);
        assertEquals("safeconnect.intent.show_main", next(launch()));
    }
}
