package com.zenrivio.safeconnectui.home.myAccountMgr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import org.robolectric.shadows.ShadowNetworkInfo;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import devtools.Host;
import standin.StandInServer;

/** What the account tests ask of the stand-in, and the waits and taps they share. */
public final class AccountStandIn {
    public static final String DEVICE_ID = "a1b2c3d4e5f60718";
    /**
     * Status code of the latest post(), overwritten on every call.
     */
    public static int lastStatus;

    private AccountStandIn() {
    }

    /** Stand-in up, the app's servers pointed at it, this device on Wi-Fi with a known id. */
    public static PolicyPreferenceStore setUp(Context ctx) throws Exception {
        StandInServer.start();
        Host.prepare((Application) ctx.getApplicationContext(), DEVICE_ID);
        // The shadow connectivity manager reports an active, connected Wi-Fi network.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(ctx);
        store.setRegistrationBaseUrl(StandInServer.BASE + "registration/");
        store.setProductBackendBaseUrl(StandInServer.BASE + "api/");
        store.setDeleteAccountUrl(StandInServer.BASE + "account/");
        return store;
    }

    /** Posts to the stand-in through OkHttp, as the app's clients do. */
    public static String post(String url, String body) throws Exception {
        // A relative url is put after BASE, so "registration/" becomes BASE + "registration/"; a
        // url starting with http is used as given.
        Request req = new Request.Builder().url(url.startsWith("http") ? url : StandInServer.BASE + url)
                .post(RequestBody.create(body, MediaType.get("application/json"))).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            // The code is kept before the body is read, and the try block closes the response
            // either way.
            lastStatus = r.code();
            return r.body().string();
        }
    }

    /** What the registration page hands RegistrationInterface.sendResponse. */
    public static String pageAnswer(String html) {
        // Lazily captures the first double-quoted argument of sendResponse(...); JsonParser then
        // turns that JS string literal into its text, which the callers parse again as JSON. The
        // assert message is the page itself, so it is shown on failure.
        Matcher m = Pattern.compile("sendResponse\\((\".*?\")\\);").matcher(html);
        assertTrue(html, m.find());
        return JsonParser.parseString(m.group(1)).getAsString();
    }

    /** Signs an account in on the stand-in's page with this device; the device then holds its id. */
    public static String signIn(PolicyPreferenceStore store, String email) throws Exception {
        // Email and device values are spliced into the JSON without escaping, so they must hold no
        // quotes or backslashes.
        String page = post("registration/", "{\"type\":\"login\",\"email\":\"" + email + "\",\"device\":" + device(DEVICE_ID, "Pixel", "Android") + "}");
        String id = JsonParser.parseString(pageAnswer(page)).getAsJsonObject().get("provision_id").getAsString();
        store.setUserProvisioningId(id);
        // Clears the previous provisioning id and stores the email alongside the new id.
        store.setUserPreviousProvisioningId("");
        store.setUserEmail(email);
        return id;
    }

    public static void addDevice(String provisionId, String deviceId, String name, String platform) throws Exception {
        post("registration/api/v1/register/device/add", "{\"provision_id\":\"" + provisionId + "\",\"device\":" + device(deviceId, name, platform) + "}");
    }

    static String device(String id, String name, String platform) {
        return "{\"device_id\":\"" + id + "\",\"display_name\":\"" + name + "\",\"platform\":\"" + platform + "\"}";
    }

    public static JsonObject info(String provisionId) throws Exception {
        return JsonParser.parseString(post("api/api/v1/app/provision/info", "{\"provision_id\":\"" + provisionId + "\"}")).getAsJsonObject();
    }

    /** The stand-in's name for a device of the provision, null when it has no such device. */
    public static String deviceName(String provisionId, String deviceId) throws Exception {
        // Returns the display name of the first device whose id matches.
        JsonArray devices = info(provisionId).getAsJsonArray("devices");
        for (JsonElement d : devices) {
            if (deviceId.equals(d.getAsJsonObject().get("device_id").getAsString())) {
                return d.getAsJsonObject().get("display_name").getAsString();
            }
        }
        return null;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 500 rounds of looper idle plus a 20 ms sleep, about 10 seconds; the final
        // assert fails with "timed out" if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static Dialog dialog(FragmentActivity activity, String tag) throws InterruptedException {
        // Waits for the tag first, so the cast and getDialog() run only once the fragment exists.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
