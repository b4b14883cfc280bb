/*
 * Static helpers shared across the app: subscription and input checks, data-size and date
 * formatting, help-page URLs built from the stored help base, connectivity checks reported on the
 * main looper, and control of the sticky notification service. One explicit intent from
 * stickyIntent serves both a direct foreground start and a one-shot alarm armed by
 * scheduleRescheduling. That alarm's PendingIntent and its AlarmManager sit in static fields
 * shared by scheduleRescheduling and cancelRescheduling. Both methods are synchronized on the
 * class, so a cancel sees the latest intent. Most settings are read from the PolicyPreferenceStore
 * singleton.
 */
package util;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.zenrivio.safeconnect.framework.core.MSCIntents;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.framework.utils.VersionInfo;
import com.zenrivio.safeconnectui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import callbacks.ConnectionCallback;

/**
 * App-wide helpers of the sticky notification, the screens and the protection rules.
 */
public final class StickyNotificationUtils {
    private static final String TAG = "StickyNotificationUtils";
    public static final String CHANNEL_ID = "vpn_status";
    /**
     * The service is named by a string and set with setClassName, so both the direct start and the
     * alarm reach it without a class reference.
     */
    private static final String STICKY_SERVICE = "com.zenrivio.safeconnectui.core.StickyNotificationService";
    /**
     * 15 × 60 × 1000 = 900 000 ms; the L suffix makes the product a long.
     */
    private static final long RESCHEDULE_INTERVAL = 15 * 60 * 1000L;
    /**
     * Set by scheduleRescheduling and read by cancelRescheduling, under the class lock that those
     * two synchronized methods share.
     */
    private static PendingIntent rescheduleIntent;
    private static AlarmManager alarmManager;

    private StickyNotificationUtils() {
    }

    public static boolean isPremium(Context context) {
        // The literal comes first, so a null subscription type gives false; the match ignores
        // case, so "premium" also counts.
        return "Premium".equalsIgnoreCase(PolicyPreferenceStore.getInstance(context).getSubscriptionType());
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEqual(double a, double b) {
        // The tolerance is absolute and not scaled to the size of the values: 1.0 and 1.0005 are
        // equal, while 1.0 and 1.002 are not.
        return Math.abs(a - b) < 0.001;
    }

    public static boolean isValidEmail(CharSequence value) {
        // Null or empty input is rejected before the Android email pattern runs, so the matcher
        // never gets null.
        return !TextUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    /**
     * The two-letter country part of a location code such as "us" or "us-east".
     */
    public static String truncateCountryCode(String code) {
        if (code == null) {
            return "";
        }
        // A code of two characters or fewer, such as "u", is returned unchanged; only longer codes
        // are cut.
        return code.length() > 2 ? code.substring(0, 2) : code;
    }

    /**
     * True when curVersion is newer than oldVersion.
     */
    public static boolean isAppUpdated(String oldVersion, String curVersion) {
        return new VersionInfo(oldVersion).compareTo(new VersionInfo(curVersion)) > 0;
    }

    /**
     * megabytes as "N MB" or "N.N GB"; with ltr false the unit comes first.
     */
    public static String formatDataSize(long megabytes, boolean ltr, Context context) {
        String number;
        String unit;
        // From 1024 MB up the value switches to GB with one decimal: 1536 gives 1536 / 1024.0 =
        // 1.5, shown as "1.5 GB", while 1023 stays "1023 MB". The default locale decides the
        // decimal mark.
        if (megabytes >= 1024) {
            number = String.format(Locale.getDefault(), "%.1f", megabytes / 1024.0);
            unit = context.getString(R.string.data_gb);
        } else {
            number = String.format(Locale.getDefault(), "%d", megabytes);
            unit = context.getString(R.string.data_mb);
        }
        // With ltr false, 1536 becomes "GB 1.5".
        return ltr ? number + " " + unit : unit + " " + number;
    }

    public static String formatDate(long time, String pattern) {
        // A new SimpleDateFormat is built on each call because that class is not thread-safe. The
        // time is milliseconds since the epoch, formatted in the default time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static int getColorCompat(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * The licence agreement page on the configured help site.
     */
    public static String getLicenseUrl(Context context) {
        return helpPage(context, "eula");
    }

    public static String getPrivacyUrl(Context context) {
        return helpPage(context, "privacy");
    }

    private static String helpPage(Context context, String page) {
        String help = PolicyPreferenceStore.getInstance(context).getHelpUrl();
        // When no help URL is stored, the result is an empty string rather than a URL whose path
        // is just the page name.
        if (TextUtils.isEmpty(help)) {
            return "";
        }
        // The page name replaces the whole path of the help URL instead of being appended, and any
        // fragment is removed. Because the URL has an authority, Uri.Builder makes the path
        // absolute.
        return Uri.parse(help).buildUpon().path(page).fragment(null).build().toString();
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity, such as the application or
        // a service, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LoggerFacade.error(TAG, "openUrl, no browser for " + url, e);
        }
    }

    /**
     * Reports on the main thread whether a network is connected.
     */
    public static void checkConnectionState(Context context, final ConnectionCallback callback) {
        // Connectivity is read on the calling thread and only the callback is posted. The callback
        // therefore runs later on the main thread, even when this is called from the main thread.
        final boolean connected = DeviceUtils2.isNetworkAvailable(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(connected);
            }
        });
    }

    /**
     * Reports on the main thread whether the internet is reachable: a network is connected and the last
     * captive portal probe found no portal.
     */
    public static void checkInternetConnection(Context context, final ConnectionCallback callback) {
        // A Wi-Fi network with the stored captive portal flag set counts as offline; on other
        // networks the flag is ignored.
        final boolean connected = DeviceUtils2.isNetworkAvailable(context)
                && !(DeviceUtils2.isWifiConnected(context) && PolicyPreferenceStore.getInstance(context).isCaptivePortal());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(connected);
            }
        });
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as disabled.
        return lm != null && LocationManagerCompat.isLocationEnabled(lm);
    }

    private static Intent stickyIntent(Context context) {
        return MSCIntents.STICKY_NOTIFICATION_SHOW.toIntent(context).setClassName(context, STICKY_SERVICE);
    }

    public static void startStickyService(Context context) {
        // Not while the settings row has the sticky notification turned off.
        if (!PolicyPreferenceStore.getInstance(context).isStickyNotificationOn()) {
            return;
        }
        try {
            // startForegroundService can throw when the app may not start a service at that
            // moment. The failure is logged and swallowed, so callers get no signal.
            ContextCompat.startForegroundService(context, stickyIntent(context));
        } catch (RuntimeException e) {
            LoggerFacade.error(TAG, "startStickyService failed", e);
        }
    }

    /**
     * Starts the sticky service again for a registered device.
     */
    public static void restartStickyIfNeeded(Context context) {
        // Without a provisioning id nothing starts; with one, startStickyService still checks the
        // sticky notification setting.
        if (!TextUtils.isEmpty(PolicyPreferenceStore.getInstance(context).getUserProvisioningId())) {
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "restartStickyIfNeeded, starting the sticky service");
            }
            startStickyService(context);
        }
    }

    /**
     * Arms an alarm that shows the sticky notification again in 15 minutes, replacing any earlier one.
     */
    public static synchronized void scheduleRescheduling(Context context) {
        Context app = context.getApplicationContext();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with the same intent yields the same PendingIntent each time, and
        // FLAG_UPDATE_CURRENT reuses it. Calling set with an equal PendingIntent replaces the
        // earlier alarm, so only one alarm is pending at a time.
        rescheduleIntent = PendingIntent.getForegroundService(app, 0, stickyIntent(app),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // This is a one-shot alarm on ELAPSED_REALTIME. It does not wake the device; it fires at
        // the first wake after 15 minutes have passed, and a further alarm needs another call.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + RESCHEDULE_INTERVAL, rescheduleIntent);
    }

    public static synchronized void cancelRescheduling() {
        // Before any scheduling both fields are null, and nothing is cancelled.
        if (alarmManager != null && rescheduleIntent != null) {
            alarmManager.cancel(rescheduleIntent);
        }
        // Clearing the intent makes a second cancel do nothing; alarmManager stays set.
        rescheduleIntent = null;
    }

    public static NotificationChannel createChannel() {
        // Low importance shows the notification without sound, and the badge is turned off. The
        // channel is only built here; the caller must register it with NotificationManager before
        // posting on it.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "VPN status", NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        return channel;
    }
}
