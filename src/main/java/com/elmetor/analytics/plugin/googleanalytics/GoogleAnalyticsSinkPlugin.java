/*
 * Google Analytics sink that turns framework telemetry maps into hit parameters and passes them to
 * the tracker held in mTracker. initializeOptions reads tracker settings from the configuration
 * and requires trackerId. initializeKeyMap builds the base class key map and then gives every GA
 * key an "&" prefix. For each event, addDefaultAttributes rewrites campaign hits and adds
 * client-id fields, transform normalises hit type, user id and interactivity under the GA keys,
 * and post hands any non-empty result to mTracker. The client id comes from a ClientIdProvider
 * registered in the constructor and is only used after onClientIdReceived has stored it.
 */
package com.elmetor.analytics.plugin.googleanalytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.b;
import com.google.android.gms.analytics.d;
import com.elmetor.analytics.clientid.ClientId;
import com.elmetor.analytics.clientid.ClientIdListener;
import com.elmetor.analytics.clientid.ClientIdProvider;
import com.elmetor.analytics.framework.Analytics;
import com.elmetor.analytics.framework.config.Configuration;
import com.elmetor.analytics.framework.exception.InitializationException;
import com.elmetor.analytics.framework.hashing.HashingManager;
import com.elmetor.analytics.framework.sink.TelemetrySink;
import com.elmetor.analytics.plugin.googleanalytics.constants.GAKeys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GoogleAnalyticsSinkPlugin extends TelemetrySink implements ClientIdListener {

    private final static String TAG = "GASinkPlugin";
    /**
     * Used as the event category when transformCampaignData rewrites a campaign hit.
     */
    private static final String PRE_CAMPAIGN_CATEGORY = "Campaign Tracking";
    /**
     * Prefix for the event action of a campaign hit, for example "Campaign: spring_sale".
     */
    private static final String PRE_CAMPAIGN_NAME = "Campaign: ";
    //Predefined field for Campaign
    public static final String HIGH_LEVEL_CAMPAIGN_NAME = "Campaign.Name";
    public static final String HIGH_LEVEL_CAMPAIGN_SOURCE = "Campaign.Source";
    public static final String HIGH_LEVEL_CAMPAIGN_MEDIUM = "Campaign.Medium";

    //Predefined filed for Hit type
    public static final String HIGH_LEVEL_HIT_TYPE = "Event.Type";
    /**
     * Read only in validateHitType, and only when no GA hit type is present; the entry is removed
     * from the map when it is used.
     */
    public static final String HIGH_LEVEL_CAMPAIGN_URL = "Campaign.URL";

    /**
     * GA Tracker instance
     */
    d mTracker;
    /**
     * Taken from the Analytics singleton; it can be null, so addDefaultAttributes checks it before
     * hashing.
     */
    private HashingManager hashingManager;

    /**
     * Null until onClientIdReceived runs; until then addDefaultAttributes adds no client-id
     * fields.
     */
    private ClientId clientId;

    /**
     * Google Analytics Plugin
     */
    public GoogleAnalyticsSinkPlugin(Context context, Configuration configuration) throws InitializationException {
        // The base constructor runs first, so mContext is available when initializeClientID uses
        // it.
        super(context, configuration);
        initializeClientID();
        hashingManager = Analytics.getInstance().getHashingManager();
    }

    /**
     * API to Send the data to remote.
     */
    @Override
    protected boolean post(Map<String, String> payload) {
        // A null or empty payload is rejected with false, and nothing is handed to the tracker.
        if (payload == null || payload.size() == 0) {
            return false;
        }

        if (Analytics.getInstance().isDebug())
            Log.v(TAG, "after::" + new JSONObject(payload).toString());
        // The map goes to mTracker as is, so its keys must already be the final GA parameter
        // names.
        mTracker.a(payload);
        return true;
    }

    @Override
    protected Map<String, String> defaultKeyMap() {
        // Maps high-level framework attribute names to GA key values; the validators in this class
        // then look entries up by those GA keys.
        Map<String, String> keyMap = new HashMap<>();

        keyMap.put(HIGH_LEVEL_HIT_TYPE, GAKeys.GA_HIT_TYPE.value);
        keyMap.put("Event.Action", GAKeys.GA_EVENT_ACTION.value);
        keyMap.put("Event.Label", GAKeys.GA_EVENT_LABEL.value);
        keyMap.put("Event.Value", GAKeys.GA_EVENT_VALUE.value);
        keyMap.put("Event.UniqueId", GAKeys.GA_UNIQUE_IDENTIFIER.value);
        keyMap.put("Event.Screen", GAKeys.GA_EVENT_SCREEN.value);
        keyMap.put("Event.Feature", GAKeys.GA_EVENT_FEATURE.value);
        keyMap.put("Event.Trigger", GAKeys.GA_TRIGGER.value);
        // The user identifier is stored under the product-user key, and validateUserId later
        // copies it to the GA user identifier.
        keyMap.put("Event.UserIdentifier", GAKeys.GA_PRODUCT_USER.value);
        // Engagement.Interactive maps to the non-interactive GA key, which is why
        // validateInteractiveAndNonInteractive reads the words "Interactive" and "Non Interactive"
        // from that key.
        keyMap.put("Engagement.Interactive", GAKeys.GA_NON_INTERACTIVE.value);
        keyMap.put("Engagement.Desired", GAKeys.GA_DESIRED.value);
        keyMap.put("Engagement.UserInitiated", GAKeys.GA_USER_INITIATED.value);

        keyMap.put("Event.Category", GAKeys.GA_EVENT_CATEGORY.value);

        keyMap.put("Exception.Detail", GAKeys.GA_EXCEPTION_DETAIL.value);
        keyMap.put("Exception.Crash", GAKeys.GA_EXCEPTION_CRASH.value);

        keyMap.put("Timing.Category", GAKeys.GA_TIMING_CATEGORY.value);
        keyMap.put("Timing.Variable", GAKeys.GA_TIMING_VARIABLE.value);
        keyMap.put("Timing.Label", GAKeys.GA_TIMING_LABEL.value);
        keyMap.put("Timing.Time", GAKeys.GA_TIMING_TIME.value);

        keyMap.put(HIGH_LEVEL_CAMPAIGN_NAME, GAKeys.GA_CAMPAIGN_NAME.value);
        keyMap.put(HIGH_LEVEL_CAMPAIGN_SOURCE, GAKeys.GA_CAMPAIGN_SOURCE.value);
        keyMap.put(HIGH_LEVEL_CAMPAIGN_MEDIUM, GAKeys.GA_CAMPAIGN_MEDIUM.value);

        keyMap.put("Product_Affiliate", GAKeys.GA_PRODUCT_AFFILIATE.value);
        keyMap.put("Product_Package", GAKeys.GA_PRODUCT_PACKAGE.value);
        keyMap.put("Product_License", GAKeys.GA_PRODUCT_LICENSE.value);
        keyMap.put("Product_debug", GAKeys.GA_CONFIG_APPLICATION_DEBUG.value);
        return keyMap;
    }

    private void initializeClientID() {
        // The provider reports back through onClientIdReceived on this instance.
        ClientIdProvider clientIdProvider = new ClientIdProvider(mContext);
        clientIdProvider.register(this);
    }

    @Override
    protected void initializeOptions(Configuration configuration) throws InitializationException {
        // A null configuration returns without an error and without creating a tracker.
        if (configuration == null) {
            return;
        }

        com.google.android.gms.analytics.a_2 googleAnalytics = com.google.android.gms.analytics.a_2.a(mContext);
        String trackerId = configuration.get("trackerId");
        // Every other option is optional, but a missing or empty trackerId stops initialisation
        // with an exception.
        if (TextUtils.isEmpty(trackerId)) {
            throw new InitializationException("Mandatory field TrackerId is missing for Google Analytic Plugin");
        }
        if (configuration.get("dispatchInterval") != null) {
            // The numeric and boolean options are parsed straight from strings, so a non-numeric
            // dispatchInterval, SampleFrequency or SessionTimeout throws NumberFormatException.
            googleAnalytics.a(Integer.parseInt(configuration.get("dispatchInterval")));
        }

        if (configuration.get("dryRun") != null) {
            googleAnalytics.a(Boolean.parseBoolean(configuration.get("dryRun")));
        }

        if (configuration.get("AppLevelOptout") != null) {
            googleAnalytics.b(Boolean.parseBoolean(configuration.get("AppLevelOptout")));
        }

        // The tracker is created only after the app-level options above have been applied.
        mTracker = googleAnalytics.a(trackerId);
        if (configuration.get("enableAdvertisingId") != null) {
            mTracker.a(Boolean.parseBoolean(configuration.get("enableAdvertisingId")));
        } else {
            // When enableAdvertisingId is absent, the tracker is given true.
            mTracker.a(true);
        }

        if (configuration.get("SampleFrequency") != null) {
            mTracker.a(Double.parseDouble(configuration.get("SampleFrequency")));
        }
        if (configuration.get("SessionTimeout") != null) {
            mTracker.a(Long.parseLong(configuration.get("SessionTimeout")));
        }
    }

    @Override
    protected void initializeKeyMap(List<Configuration> configurationList) {
        // The base class builds the map first, and the "&" prefix is then added to whatever it
        // contains.
        super.initializeKeyMap(configurationList);
        validateGAKeys(getKeyMap());
    }

    @Override
    protected Map<String, String> addDefaultAttributes(Map<String, String> parameters) {
        // The campaign test ignores case on the high-level Event.Type, so "campaign" and
        // "CAMPAIGN" also match.
        if ("Campaign".equalsIgnoreCase(parameters.get(HIGH_LEVEL_HIT_TYPE))) {
            parameters = transformCampaignData(parameters);
        }

        if (clientId != null) {
            // This local map hides the clientId field; it holds the id, the limited-ad-tracking
            // flag and the provider.
            Map<String, String> clientId = getClientId();
            // Client-id fields are hashed only when hashing is enabled and a HashingManager
            // exists; otherwise they are added in plain form.
            if (Analytics.getInstance().isHashingEnabled() && hashingManager != null) {
                clientId = hashingManager.hash(clientId, false);
            }
            parameters.putAll(clientId);
        }
        return super.addDefaultAttributes(parameters);
    }

    private Map<String, String> getClientId() {
        Map<String, String> clientIdMap = new HashMap<>();
        if (clientId != null) {
            // The limited-ad-tracking flag is stored as the string "true" or "false".
            clientIdMap.put(GAKeys.CommonHighLevelKeys.CLIENT_ID.value, clientId.getId());
            clientIdMap.put(GAKeys.CommonHighLevelKeys.LIMITED_AD_TRACKING.value, String.valueOf(clientId.isLimitedAdTracking()));
            clientIdMap.put(GAKeys.CommonHighLevelKeys.DEVICE_ID_PROVIDER.value, clientId.getProvider());
        }
        return clientIdMap;
    }

    @Override
    protected Map<String, String> transform(Map<String, String> payload) {
        Map<String, String> parametersTransformated = super.transform(payload);
        // The hit type is normalised first, then the user id is copied, then the interactivity and
        // crash flags are set.
        parametersTransformated = validateHitType(parametersTransformated);
        parametersTransformated = validateUserId(parametersTransformated);
        parametersTransformated = validateInteractiveAndNonInteractive(parametersTransformated);
        return parametersTransformated;
    }

    /**
     * Validate GA keys.
     *
     * @param keyMap Map having GA keys.
     */
    private void validateGAKeys(final Map<String, String> keyMap) {
        // A null map is ignored. Values gain a leading "&" once: "cd1" becomes "&cd1", while "&t"
        // is left unchanged.
        if (keyMap != null) {
            for (Map.Entry<String, String> entry : keyMap.entrySet()) {
                String key = entry.getValue();
                if (!key.startsWith("&")) {
                    key = "&" + key;
                }
                // This put only replaces the value of a key that already exists, so the entry set
                // being iterated keeps the same keys.
                keyMap.put(entry.getKey(), key);
            }
        }
    }

    private Map<String, String> validateHitType(Map<String, String> parameters) {
        // The comparison is case-sensitive: "Screen" becomes "screenview", but "screen" and any
        // value not listed here pass through unchanged.
        if (parameters.containsKey(GAKeys.GA_HIT_TYPE.value)) {
            if ("Screen".equals(parameters.get(GAKeys.GA_HIT_TYPE.value))) {
                parameters.put(GAKeys.GA_HIT_TYPE.value, "screenview");
            } else if ("Event".equals(parameters.get(GAKeys.GA_HIT_TYPE.value))) {
                parameters.put(GAKeys.GA_HIT_TYPE.value, "event");
            } else if ("Exception".equals(parameters.get(GAKeys.GA_HIT_TYPE.value))) {
                parameters.put(GAKeys.GA_HIT_TYPE.value, "exception");
            } else if ("Timing".equals(parameters.get(GAKeys.GA_HIT_TYPE.value))) {
                parameters.put(GAKeys.GA_HIT_TYPE.value, "timing");
            } else if ("Transaction".equals(parameters.get(GAKeys.GA_HIT_TYPE.value))) {
                parameters.put(GAKeys.GA_HIT_TYPE.value, "transaction");
            }
        } else {
            // if hit type is not provided, check whether campaign url exists or not
            // if url exists, then add the campaign parameters taken from it
            if (parameters.get(HIGH_LEVEL_CAMPAIGN_URL) != null) {
                b.a_2 builder = new b.a_2();
                parameters.putAll(builder.a(parameters.remove(HIGH_LEVEL_CAMPAIGN_URL)).a());
            }
        }
        return parameters;
    }

    /**
     * Method to validate if the event is Interactive or non Interactive event.
     *
     * @param parameters Map of attributes
     */
    private Map<String, String> validateInteractiveAndNonInteractive(Map<String, String> parameters) {
        // The presence of a crash key forces it to "1" and skips the interactivity handling,
        // because the branches are exclusive.
        if (parameters.containsKey(GAKeys.GA_EXCEPTION_CRASH.value)) {
            parameters.put(GAKeys.GA_EXCEPTION_CRASH.value, "1");
        } else if (parameters.containsKey(GAKeys.GA_NON_INTERACTIVE.value)) {
            // "Non Interactive" gives a non-interactive flag of "1" and an interactive flag of
            // "0"; "Interactive" gives the reverse. Any other value is left as it is.
            if ("Non Interactive".equals(parameters.get(GAKeys.GA_NON_INTERACTIVE.value))) {
                parameters.put(GAKeys.GA_NON_INTERACTIVE.value, "1");
                parameters.put(GAKeys.GA_INTERACTIVE.value, "0");
            } else if ("Interactive".equals(parameters.get(GAKeys.GA_NON_INTERACTIVE.value))) {
                parameters.put(GAKeys.GA_NON_INTERACTIVE.value, "0");
                parameters.put(GAKeys.GA_INTERACTIVE.value, "1");
            }
        }
        // The debug marker is added to every hit sent while Analytics is in debug mode, crash hits
        // included.
        if (Analytics.getInstance().isDebug()) {
            parameters.put(GAKeys.GA_CONFIG_APPLICATION_DEBUG.value, "debug");
        }
        return parameters;
    }

    /**
     * Copy the product user id to the GA user identifier.
     *
     * @param parameters Map object of attributes
     */
    private Map<String, String> validateUserId(Map<String, String> parameters) {
        if (parameters.containsKey(GAKeys.GA_PRODUCT_USER.value)) {
            // The product-user value is copied, not moved, so both keys are sent.
            parameters.put(GAKeys.GA_USER_IDENTIFIER.value, parameters.get(GAKeys.GA_PRODUCT_USER.value));
        }
        return parameters;
    }

    /**
     * Campaign tracking - Hit type - Event
     * Category - Campaign Tracking
     * Action - Campaign: <campaign_name>
     * Label - <campaign_source>/<campaign_medium>
     *
     * @param parameters Map object of attributes
     */
    private Map<String, String> transformCampaignData(Map<String, String> parameters) {
        // Campaign tracking
        parameters.put(GAKeys.GA_HIT_TYPE.value, "event");
        // Dropping the high-level Event.Type leaves "event", under the GA hit-type key, as the
        // only hit type on the map.
        parameters.remove(HIGH_LEVEL_HIT_TYPE);

        parameters.put(GAKeys.GA_EVENT_CATEGORY.value, PRE_CAMPAIGN_CATEGORY);
        parameters.put(GAKeys.GA_EVENT_ACTION.value, PRE_CAMPAIGN_NAME + parameters.get(HIGH_LEVEL_CAMPAIGN_NAME));
        String label = "";
        // Builds a "source/medium" label: "google" and "cpc" give "google/cpc", source alone gives
        // "google/", and medium alone gives "/cpc".
        if (parameters.get(HIGH_LEVEL_CAMPAIGN_SOURCE) != null && !"".equals(parameters.get(HIGH_LEVEL_CAMPAIGN_SOURCE))) {
            label = parameters.get(HIGH_LEVEL_CAMPAIGN_SOURCE) + "/";
        }
        if (parameters.get(HIGH_LEVEL_CAMPAIGN_MEDIUM) != null && !"".equals(parameters.get(HIGH_LEVEL_CAMPAIGN_MEDIUM))) {
            if (label.indexOf('/') == -1) {
                label = "/" + parameters.get(HIGH_LEVEL_CAMPAIGN_MEDIUM);
            } else {
                label += parameters.get(HIGH_LEVEL_CAMPAIGN_MEDIUM);
            }
        }
        // When both source and medium are missing or empty, no label key is added at all.
        if (!"".equals(label)) {
            parameters.put(GAKeys.GA_EVENT_LABEL.value, label);
        }
        return parameters;
    }

    @Override
    public boolean userAttribute(Map<String, String> userAttribute) {
        // User attributes are accepted with true but are not sent anywhere.
        return true;
    }

    @Override
    public void onClientIdReceived(ClientId id) {
        // Stored without any other action, so later events pick it up in addDefaultAttributes.
        this.clientId = id;
    }
}
