/*
 * Fetches the Play install referrer and turns its UTM parameters into stored activation settings.
 * start builds the client and connects. On success, the listener reads the referrer details,
 * passes the referrer string to handleReferrer, and then closes the connection. When the service
 * is unavailable, it reconnects up to twice. handleReferrer undoes a few percent escapes and
 * splits the string into key/value pairs with parseParameters. If utm_content is present, it reads
 * it as JSON and writes affiliate, package, flow type and activation code values to the policy
 * preference store.
 */
package app.activation;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import java.util.HashMap;

import app.logging.LoggerFacade;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReferrerManager {
    private static final String LOG_TAG = "InstallReferrerReceiver";
    public Context context;
    public InstallReferrerClient referrerClient;
    /**
     * Counts service-unavailable responses across reconnects; only the listener increments it and
     * nothing shown resets it, so the retry limit covers the instance's whole life.
     */
    public int retryCount = 0;
    /**
     * Volatile so the double-checked locking in getInstance never exposes a partly built instance
     * to another thread.
     */
    public static volatile InstallReferrerManager instance;

    public InstallReferrerManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance lazily, and only the Context from the first call is kept;
     * contexts passed on later calls are ignored.
     */
    public static InstallReferrerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InstallReferrerManager.class) {
                if (instance == null) {
                    instance = new InstallReferrerManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The callbacks use referrerClient, so they depend on start having assigned it before
     * connecting.
     */
    public InstallReferrerStateListener referrerListener =
            new InstallReferrerStateListener() {

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }

                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerResponse.OK:
                            try {
                                // Reading the details can throw RemoteException; the catch below
                                // only prints it, and the finally still closes the connection.
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                final String referrerUrl = response.getInstallReferrer();
                                final long referrerClickTime = response.getReferrerClickTimestampSeconds();
                                final long appInstallTime = response.getInstallBeginTimestampSeconds();
                                final boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

                                if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
                                    LoggerFacade.debug(LOG_TAG, "response=" + response.toString());
                                    LoggerFacade.debug(LOG_TAG, "referrerUrl=" + referrerUrl);
                                    LoggerFacade.debug(LOG_TAG, "referrerClickTime=" + referrerClickTime);
                                    LoggerFacade.debug(LOG_TAG, "appInstallTime=" + appInstallTime);
                                    LoggerFacade.debug(LOG_TAG, "instantExperienceLaunched=" + instantExperienceLaunched);
                                }

                                // Intercept referrerUrl
                                handleReferrer(referrerUrl);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs whether or not handleReferrer returns normally.
                                referrerClient.endConnection();
                            }
                            break;
                        case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app.
                            if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
                                LoggerFacade.debug(LOG_TAG, "FEATURE_NOT_SUPPORTED");
                            }
                            // There is no retry for this case, so the connection is released at
                            // once.
                            referrerClient.endConnection();
                            break;
                        case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
                                LoggerFacade.debug(LOG_TAG, "SERVICE_UNAVAILABLE");
                            }
                            ++retryCount;
                            // The first and second unavailable responses each trigger a reconnect
                            // with the same listener; the third closes the client, so at most
                            // three connection attempts are made in total.
                            if (retryCount <= 2) {
                                referrerClient.startConnection(referrerListener);
                            } else {
                                referrerClient.endConnection();
                            }
                            break;
                    }
                }
            };

    public void start() {
        // A fresh client replaces any earlier one each time start is called.
        referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(referrerListener);
    }

    public final void handleReferrer(String referrerUrl) {
        // These escapes are decoded before parsing, so an encoded '=' or '&' in a value becomes a
        // separator for parseParameters.
        referrerUrl = referrerUrl.replace("%3A", ":");
        referrerUrl = referrerUrl.replace("%2C", ",");
        referrerUrl = referrerUrl.replace("%2F", "/");
        referrerUrl = referrerUrl.replace("%3B", ";");
        referrerUrl = referrerUrl.replace("%3D", "=");
        referrerUrl = referrerUrl.replace("%26", "&");


        // For example, "utm_source=play&utm_content=x" yields {utm_source=play, utm_content=x}.
        final HashMap<String, String> parameters = parseParameters(referrerUrl, "=", "&");
        // An empty map means no row produced a pair, so nothing is read or stored.
        if (parameters.size() < 1) {
            LoggerFacade.error(LOG_TAG, "AR, something wrong in google Analytic data");
            return;
        }

        String utm_source = parameters.get("utm_source");
        String utm_medium = parameters.get("utm_medium");
        String utm_content = parameters.get("utm_content");
        String utm_campaign = parameters.get("utm_campaign");

        if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
            LoggerFacade.debug(LOG_TAG, "AR, utm_source=" + utm_source);
            LoggerFacade.debug(LOG_TAG, "AR, utm_medium=" + utm_medium);
            LoggerFacade.debug(LOG_TAG, "AR, utm_content=" + utm_content);
            LoggerFacade.debug(LOG_TAG, "AR, utm_campaign=" + utm_campaign);
        }
        // Get affId from utm_content and store
        if (utm_content != null) {
            int affId = 0;
            int flow_type = 0;
            String activation_code = "";
            // These defaults stay in effect for any key the JSON omits; pkgId is 558 unless pkg_id
            // is present and non-null.
            int pkgId = 558;

            // The outer pass already decoded ':' and ','; this pass adds braces and quotes. For
            // example, "%7B%22aff_id%22:12,%22flow_type%22:0%7D" becomes
            // {"aff_id":12,"flow_type":0}.
            utm_content = utm_content.replace("%7B", "{");
            utm_content = utm_content.replace("%22", "\"");
            utm_content = utm_content.replace("%3A", ":");
            utm_content = utm_content.replace("%2C", ",");
            utm_content = utm_content.replace("%7D", "}");
            if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
                LoggerFacade.debug(LOG_TAG, "AR, content " + utm_content);
            }
            try {
                JSONObject json = new JSONObject(utm_content);
                // The has and isNull checks keep the default when the key is missing or JSON null;
                // optInt gives 0 for a value it cannot convert to a number.
                if (json.has("aff_id") && !json.isNull("aff_id")) {
                    affId = json.optInt("aff_id");
                }
                if (json.has("pkg_id") && !json.isNull("pkg_id")) {
                    pkgId = json.optInt("pkg_id");
                }
                // These two have no guard: a missing flow_type reads as 0 and a missing code reads
                // as an empty string.
                flow_type = json.optInt("flow_type");
                activation_code = json.optString("code");

                if (LoggerFacade.isLoggable(LOG_TAG, Log.DEBUG)) {
                    LoggerFacade.debug(LOG_TAG, "AR, affId = " + affId + ", pkgId = " + pkgId + ", flowType = " + flow_type + ", activationCode = " + activation_code);
                }

                PolicyPreferenceStore preferenceStore = PolicyPreferenceStore.getInstance(context);
                if (flow_type == 0) {
                    // The old affiliate ID is copied to the previous slot before the new one
                    // overwrites it.
                    preferenceStore.setPreviousAffId(preferenceStore.getMscAffId());
                    preferenceStore.setMscAffId(affId);
                    preferenceStore.setMscPkgId(pkgId);
                } else if (flow_type == 2) {
                    preferenceStore.setMscActivationCode(activation_code);
                 }

                // These two writes happen for every flow type, but only when the JSON parsed.
                preferenceStore.setMscFlowType(flow_type);
                preferenceStore.setGoogleTrial(false);

            } catch (JSONException e) {
                // A parse failure skips every store write, so earlier stored values remain.
                LoggerFacade.error(LOG_TAG, "AR, error in storing the shareid " + e);
            }
        }
    }

    /**
     * Splits on delimiter into rows, then splits each row on separator and stores consecutive
     * parts as key/value pairs; a repeated key keeps its last value.
     */
    public final HashMap<String, String> parseParameters(final String webPage, final String separator, final String delimiter) {
        final HashMap<String, String> parameters = new HashMap<>();
        final String[] rows = webPage.split(delimiter);
        for (final String row : rows) {
            final String[] parts = row.split(separator);
            // Only rows with an even part count are kept. "a=b" gives one pair and "a=b=c=d" gives
            // a→b and c→d. "a=b=c" is dropped, and so is "a=", because split discards the trailing
            // empty part and leaves one part.
            if (parts.length % 2 == 0) {
                for (int index = 0; index < parts.length; index += 2) {
                    parameters.put(parts[index], parts[index + 1]);
                }
            }
        }
        return parameters;
    }
}
