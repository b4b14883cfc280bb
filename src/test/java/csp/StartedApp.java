package csp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.zenrivio.csp.core.internal.base.McCoreClientImpl;
import com.zenrivio.csp.internal.base.CSPConnectionHandler;
import com.zenrivio.csp.internal.base.CspCoreService;
import com.zenrivio.csp.internal.base.CspInitializer;
import com.zenrivio.csp.internal.base.McCSPClientImpl;
import com.zenrivio.csp.internal.base.concurrency.BackgroundWorker;
import com.zenrivio.csp.internal.base.database.CspDbFactory;
import com.zenrivio.csp.internal.base.database.DBCategory;
import com.zenrivio.csp.internal.base.eventdispatcher.CspEventDispatcher;
import com.zenrivio.csp.internal.base.scheduler.CspTaskScheduler;
import com.zenrivio.safeconnect.framework.AppStatics;
import com.zenrivio.safeconnect.framework.datastorage.BrandingPrefs;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnectui.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import app.vpn4.VpnLogin;
import devtools.Host;
import standin.StandInServer;

/** For the policy client's tests: the app started from the launcher by a first-time user, and the stand-in policy service. */
public final class StartedApp {

    private StartedApp() {
    }

    /**
     * Starts the application and its launcher activity in a fresh process state (the static state
     * of earlier tests cleared) on a device with an ANDROID_ID, online through Wi-Fi, the VPN engine
     * service bound for it as Android would; accepts the EULA and waits until activation has registered the policy
     * event and the app has applied the policy's carrier and plans. Returns the client id.
     */
    public static String start(Application app) throws Exception {
        ThreadPoolExecutor calls = (ThreadPoolExecutor) staticField(BackgroundWorker.class, "sExecutor");
        VpnLogin.idleUntil(() -> calls.getActiveCount() == writesToEndedTests() && calls.getQueue().isEmpty());
        resetPolicyClient(app);
        AppStatics.reset();
        BrandingPrefs.instance = null;
        BrandingPrefs.context3 = null;
        VpnLogin.resetSingletons();
        app.onCreate();
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(app);
        String defaultPlans = store.getPurchasePlansJson();
        BrandingPrefs branding = BrandingPrefs.getInstance(app);
        Host.prepare(app, "device-" + UUID.randomUUID());
        StandInServer.start();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(activity(app, launch), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent eula = shadowOf(splash).getNextStartedActivity();
        Robolectric.buildActivity(activity(app, eula), eula).setup().get().findViewById(R.id.btnStart).performClick();
        VpnLogin.idleUntil(() -> !store.getCspClientId().isEmpty() && !branding.getCarrierId().isEmpty()
                && !store.getPurchasePlansJson().equals(defaultPlans) && recorded(store.getCspClientId()).contains("policyrefresh"));
        return store.getCspClientId();
    }

    /**
     * Robolectric keeps static fields between tests while each test gets a new Application: the
     * policy client's singletons and its database connection are cleared, as in a new process. An
     * earlier test's policy calls still running would make them again with that test's Application,
     * so start waits for the policy client's background calls to end first.
     */
    private static void resetPolicyClient(Application app) throws Exception {
        CspClientManager.sCspApiClient = null;
        CspClientManager.sCurrentRequestType = -1;
        for (Class<?> c : new Class<?>[]{CSPConnectionHandler.class, CspInitializer.class, McCSPClientImpl.class,
                McCoreClientImpl.class, CspCoreService.class, CspTaskScheduler.class, CspEventDispatcher.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && (f.getName().equals("instance") || f.getName().equals("mContext"))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        CspDbFactory.getInstance().getDB(DBCategory.CORE).resetDBConnection(app);
    }

    /**
     * The policy client's threads that write to an earlier test's preferences: such a write waits for
     * that test's disk-write thread, which ended with it, and so never returns (it can touch nothing).
     */
    private static int writesToEndedTests() {
        int n = 0;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getName().equals("csp-background") && thread.getKey().getState() == Thread.State.WAITING
                    && Arrays.stream(thread.getValue()).anyMatch(e -> e.getClassName().equals("android.app.SharedPreferencesImpl$EditorImpl"))) {
                n++;
            }
        }
        return n;
    }

    private static Object staticField(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static Class<? extends Activity> activity(Application app, Intent intent) throws ClassNotFoundException {
        return Class.forName(app.getPackageManager().resolveActivity(intent, 0).activityInfo.name).asSubclass(Activity.class);
    }

    /** Sets policy_general_settings items of the app's policy on the stand-in: name, value, name, value... */
    public static void changePolicy(String... items) throws Exception {
        StringBuilder query = new StringBuilder("app_id=YOUR_CSP_APP_ID");
        for (int i = 0; i < items.length; i += 2) {
            query.append('&').append(items[i]).append('=').append(URLEncoder.encode(items[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE + "policy/settings?" + query).openConnection();
        c.setRequestMethod("POST");
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException("settings refused: " + c.getResponseCode());
        }
    }

    /** What the stand-in recorded for the client: its events, params, context and analytics uploads. */
    public static String recorded(String clientId) {
        try (InputStream in = new URL(StandInServer.BASE + "policy/recorded?client_id=" + clientId).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
