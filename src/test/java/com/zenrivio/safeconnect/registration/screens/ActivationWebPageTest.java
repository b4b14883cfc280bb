/*
 * Drives ActivationWebPage through the Google-account sign-in and the activation-code flows
 * against AccountStandIn. It checks the stored ids, the result dialog text, the activity result
 * and what MyAccountActivity shows afterwards. The last test covers refused page loads: they are
 * reposted until the load timeout fires. It also covers the slow-connection dialog, whose
 * secondary button turns Wi-Fi on and posts the page again.
 */
package com.zenrivio.safeconnect.registration.screens;

import static com.zenrivio.safeconnectui.home.myAccountMgr.AccountStandIn.await;
import static com.zenrivio.safeconnectui.home.myAccountMgr.AccountStandIn.dialog;
import static com.zenrivio.safeconnectui.home.myAccountMgr.AccountStandIn.info;
import static com.zenrivio.safeconnectui.home.myAccountMgr.AccountStandIn.pageAnswer;
import static com.zenrivio.safeconnectui.home.myAccountMgr.AccountStandIn.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;
import com.zenrivio.safeconnectui.home.myAccountMgr.AccountStandIn;
import com.zenrivio.safeconnectui.home.myAccountMgr.MyAccountActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.ApiCredentials;

/**
 * Sign-in and activation code against the stand-in's registration page. Robolectric's WebView runs
 * no page script, so each test does the page's part: it posts what the WebView posts and calls the
 * bridge with what the stand-in's page answered.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationWebPageTest {
    private PolicyPreferenceStore store;

    @Before
    public void setUp() throws Exception {
        // setUp returns the policy store that the page writes into, and the tests read the
        // provisioning and affiliate ids from it.
        store = AccountStandIn.setUp(RuntimeEnvironment.getApplication());
    }

    private ActivationWebPage open(int type) {
        // The activation_type extra selects which flow the page builds its registration request
        // for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivationWebPage.class).putExtra("activation_type", type);
        return Robolectric.buildActivity(ActivationWebPage.class, intent).setup().get();
    }

    /** Posts what the WebView posts; makes the bridge calls of the page's script (its event, then its answer). */
    private JSONObject pagePart(ActivationWebPage a) throws Exception {
        // The registration body is built around the device-info body, the same JSON the page
        // sends.
        JSONObject posted = a.buildRegistrationJson(a.buildDeviceInfoJson());
        String page = post(ApiCredentials.getCredential(a, 1) + "?authContext=page", posted.toString());
        // The bridge is the object registered on the WebView under RegistrationInterface, taken
        // from the shadow so its methods can be called directly.
        ActivationWebPage.ActivationJsInterface bridge = (ActivationWebPage.ActivationJsInterface) shadowOf(a.webView).getJavascriptInterface("RegistrationInterface");
        // The non-greedy group captures the JSON string literal passed to onEvent. Parsing it and
        // calling getAsString strips the quotes and escapes.
        Matcher event = Pattern.compile("RegistrationInterface\\.onEvent\\((\".*?\")\\);").matcher(page);
        assertTrue(page, event.find());
        // The event is delivered before the answer because the test expects it to clear the
        // loading dialog and the timeout.
        bridge.onEvent(JsonParser.parseString(event.group(1)).getAsString());
        bridge.sendResponse(pageAnswer(page));
        return posted;
    }

    private static String content(Dialog d) {
        return ((TextView) d.findViewById(R.id.tvPrimaryDialogContent)).getText().toString();
    }

    @Test
    public void signingInStoresTheIdsAndMyAccountShowsTheEmail() throws Exception {
        // Blanking both ids means the values checked later can only come from this sign-in.
        store.setUserProvisioningId("");
        store.setMscAffId(0);
        ActivationWebPage a = open(ActivationWebPage.LOGIN_ACTIVATION);
        // The login flow starts an account picker for a result. Returning an authAccount name
        // stands in for the user's choice and starts the progress dialog.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("authAccount", "cat@example.com"));
        assertTrue(a.progressDialog.isShowing());
        JSONObject posted = pagePart(a);
        assertNull("the page's page-loaded event clears the loading dialog", a.progressDialog);
        assertNull("and its timeout", a.timeoutThread);
        assertEquals("login", posted.getString("type"));
        assertEquals("cat@example.com", posted.getString("email"));
        JsonObject account = info(store.getUserProvisioningId());
        assertEquals("cat@example.com", account.get("email").getAsString());
        assertEquals(account.get("aff_id").getAsInt(), store.getMscAffId());

        Dialog done = dialog(a, "no internet dialog");
        assertEquals(a.getString(com.zenrivio.safeconnect.registration.R.string.popup_activation_successful), content(done));
        // Tapping OK on the success dialog sets a result carrying Activation=Success and finishes
        // the activity.
        done.findViewById(R.id.btnOKPriamary).performClick();
        assertEquals(31, shadowOf(a).getResultCode());
        assertEquals("Success", shadowOf(a).getResultIntent().getStringExtra("Activation"));
        assertTrue(a.isFinishing());

        // A fresh MyAccountActivity loads the account asynchronously, so the test waits for the
        // account view to become visible before reading the email.
        MyAccountActivity m = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        await(() -> m.findViewById(R.id.myAccountView).getVisibility() == View.VISIBLE);
        assertEquals("cat@example.com", ((TextView) m.findViewById(R.id.tvEmailAddress)).getText().toString());
    }

    @Test
    public void anActivationCodeIsRefused() throws Exception {
        // The provisioning id from before the attempt must survive the refusal unchanged.
        String before = store.getUserProvisioningId();
        ActivationWebPage a = open(ActivationWebPage.ACTIVATION_CODE_ACTIVATION);
        assertEquals("code", pagePart(a).getString("type"));
        assertEquals(403, AccountStandIn.lastStatus);
        Dialog error = dialog(a, "no internet dialog");
        assertEquals(a.getString(com.zenrivio.safeconnect.registration.R.string.popup_activation_error_timeout), content(error));
        error.findViewById(R.id.btnOKPriamary).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(before, store.getUserProvisioningId());
    }

    @Test
    public void aRefusedPageIsPostedAgainOnlyUntilTheTimeoutAndUseWifiTurnsWifiOn() throws Exception {
        ActivationWebPage a = open(ActivationWebPage.ACTIVATION_CODE_ACTIVATION);
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        // pageLoadStartTime is zeroed so that any value above zero afterwards shows the page was
        // posted again.
        a.pageLoadStartTime = 0;
        // A connection error while the timeout is still pending makes the page post again.
        client.onReceivedError(a.webView, WebViewClient.ERROR_CONNECT, "refused", "");
        assertTrue("posted again while the timeout runs", a.pageLoadStartTime > 0);
        // A connected mobile GPRS network is what makes the timeout show the slow-connection
        // dialog.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS, true, NetworkInfo.State.CONNECTED));
        // The timeout handler is called directly instead of waiting for the timer.
        a.onTimeout(0);
        Dialog slow = dialog(a, "no internet dialog");
        assertEquals(a.getString(com.zenrivio.safeconnect.registration.R.string.popup_slow_connection), content(slow));
        a.pageLoadStartTime = 0;
        client.onReceivedError(a.webView, WebViewClient.ERROR_CONNECT, "refused", "");
        // Once the timeout has fired, the same error no longer reposts, so the start time stays 0.
        assertEquals("not posted again once the timeout fired", 0, a.pageLoadStartTime);

        WifiManager wifi = (WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off first so that the secondary button turning it back on can be
        // observed.
        wifi.setWifiEnabled(false);
        slow.findViewById(R.id.btnCancelSecondary).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertTrue("and the page is posted again", a.pageLoadStartTime > 0);
        // The timeout started by the last repost is cancelled so it cannot fire after the test
        // ends.
        a.cancelTimeout();
    }
}
