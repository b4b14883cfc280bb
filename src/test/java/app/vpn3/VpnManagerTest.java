/*
 * Builds an access token from two ids whose URL-safe Base64 contains a dash, and checks that
 * parseCarrierId still returns the second id.
 */
package app.vpn3;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.vpn4.AccessTokenHelper;

@RunWith(RobolectricTestRunner.class)
public class VpnManagerTest {

    @Test
    public void deviceIdSurvivesIdsWhoseUrlSafeBase64HoldsDashes() {
        Application app = RuntimeEnvironment.getApplication();
        // URL-safe Base64 gives "fn5-Pg==" and "Pj4-Pw==" for these ids
        String token = AccessTokenHelper.getAccessToken(app, 7, "~~~>", ">>>?", "us");
        // Clears the static singleton so getInstance creates a fresh VpnManager for this
        // application.
        VpnManager.instance = null;
        assertEquals(">>>?", VpnManager.getInstance(app).parseCarrierId(token));
    }
}
