/*
 * Forwards analytics events to a CSP service as raw events, each made of a JSON header and a body
 * of values picked out in a configured index order. initializeOptions reads and checks the
 * mandatory configuration, and the constructor starts a client-id lookup and a CSP client
 * connection, both of which complete through callbacks. Until the client is connected and a client
 * id has arrived, addDefaultAttributes marks events as cached and holds them in mEventCache, and
 * post refuses them. Both onSuccess and onClientIdReceived try to flush that cache, so whichever
 * callback arrives last sends the held events. When the custom policy flag is TRUE, a successful
 * connection also pushes app parameters, registers a refresh event once, and requests the policy.
 */
package com.elmetor.analytics.plugin.csp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elmetor.analytics.clientid.ClientIdListener;
import com.elmetor.analytics.clientid.ClientIdProvider;
import com.elmetor.analytics.clientid.ClientId;
import com.elmetor.analytics.clientid.ClientIdManager;
import com.elmetor.analytics.framework.Analytics;
import com.elmetor.analytics.framework.broadcast.ITrackingItem;
import com.elmetor.analytics.framework.configuration.Configuration;
import com.elmetor.analytics.framework.exception.InitializationException;
import com.elmetor.analytics.framework.hashing.HashingManager;
import com.elmetor.analytics.framework.preference.PreferenceStore;
import com.elmetor.analytics.framework.sink.TelemetrySink;
import com.elmetor.analytics.plugin.csp.constants.CSPKeys;
import com.elmetor.analytics.plugin.csp.listener.CSPServiceConnectionListener;
import com.elmetor.analytics.plugin.csp.receiver.CustomPolicyBroadcastReceiver;
import com.elmetor.analytics.plugin.csp.utility.DeviceUtils;
import com.zenrivio.csp.common.api.ConnectionResult;
import com.zenrivio.csp.common.api.CspApiClient;
import com.zenrivio.csp.common.api.exception.CspGeneralException;
import com.zenrivio.csp.common.interfaces.IResultCallback;
import com.zenrivio.csp.common.interfaces.IServiceConnectionListener;
import com.zenrivio.csp.core.CoreAPI;
import com.zenrivio.csp.core.result.RegisterEventResult;
import com.zenrivio.csp.core.result.ReportRawEventResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CSPRawSinkPlugin extends TelemetrySink implements ClientIdListener {
    /****************************************Constant******************************************************/
    private static final String TAG = "CSPRawSinkPlugin";
    /**
     * Event category sent in the registration payload built by registerEvent.
     */
    private static final String CSP_EVENT_CATEGORY = "core";
    /**
     * Value written under "category" inside additional_info by setCSPParams.
     */
    private static final String CSP_CATEGORY = "analytics";
    private static final String CSP_INTENT_FILTER = "com.elmetor.analytics.plugin.csp.ConfigurationBroadcaster_v2";

    /**
     * Event id, intent filter and receiver class name are registered together, so the service can
     * deliver policy refreshes to CustomPolicyBroadcastReceiver.
     */
    private static final String EVENT_ID = "custompolicyrefresh.analytics";
    private static final String DATA_SOURCE = "app";
    /**
     * Preference key in the shared store that records whether registerEvent has already been done.
     */
    private static final String CONFIG_KEY = "register_event_v2";
    private static final String KEEP_POLICY = "true";

    /**
     * Marker key put on events that arrive before the client is ready. post and userAttribute
     * reject any map that carries it, and addDefaultAttributes removes it once the client is
     * ready.
     */
    public static final String EVENT_CACHED = "Event Cached";
    private static final String SharedPackageName = "com.elmetor.analytics.csp";

    /****************************************Member******************************************************/
    private String applicationId;
    /**
     * Ordered list of attribute keys, taken from DATA_INDEXES, that decides both the field-name
     * list in the header and the order of values in the body.
     */
    private List<String> mCSPDataIndexing;
    private String cspEventType;
    private String cspStorageCode;
    private String cspRawVersion;
    private String customPolicy;

    private HashingManager hashingManager;

    /**
     * Events held while the service or client id is unavailable; they are drained by
     * dispatchAllCacheEvents and then cleared.
     */
    private List<Map<String, String>> mEventCache = new ArrayList<>();
    private static final int MAX_CACHE_THRESHOLD = 100;
    private String trackingId;
    private CspApiClient mCspApiClient;
    private ClientId clientId;
    private ClientIdManager clientIDManager;
    private static final int MAX_NUMBER_OF_ATTEMPT_TO_INIT_CSP_CLIENT = 3;
    /**
     * Starts at zero and is only increased by onFailure, which compares it to
     * MAX_NUMBER_OF_ATTEMPT_TO_INIT_CSP_CLIENT before each reconnect.
     */
    private int numberOfAttemptToInitCSPClient;
    /**
     * The character with code 1, placed between body values so an empty value still keeps its
     * position.
     */
    private static final char ATTRIBUTE_SEPARATOR = 1;

    /**
     * This field must stay declared before cspServiceConnectionListener, because that field's
     * initializer wraps this object and field initializers run in declaration order.
     */
    private IServiceConnectionListener serviceConnectionListener = new IServiceConnectionListener() {

        @Override
        public void onSuccess(ConnectionResult connectionResult) {
            // Detach from the wrapper first, so later connection events do not reach this listener
            // until it is attached again.
            cspServiceConnectionListener.setServiceConnectionListener(null);
            logging("CspApiClient Connected" + connectionResult.getStatusMessage());
            // With the custom policy on, the order is to send parameters without custom values,
            // register the refresh event, ask for the policy, and then flush cached events.
            if (customPolicy.equalsIgnoreCase("TRUE")) {
                setCSPParams(null);
                registerEvent();
                getPolicy();
                dispatchCacheData();
            } else {
                dispatchCacheData();
            }
        }

        @Override
        public void onFailure(ConnectionResult connectionResult) {
            logging("CspApiClient onFailure" + connectionResult.getStatusMessage());
            cspServiceConnectionListener.setServiceConnectionListener(null);
            //reinitialize the CSP core api
            try {
                // Drop the failed client so addDefaultAttributes caches events instead of using
                // it.
                mCspApiClient = null;
                // The counter starts at zero and the check passes for counts 0 through 3, so at
                // most four reconnects are started. Each reconnect first attaches this listener
                // again so it receives the new client's result. Any exception is swallowed.
                if (numberOfAttemptToInitCSPClient <= MAX_NUMBER_OF_ATTEMPT_TO_INIT_CSP_CLIENT) {
                    numberOfAttemptToInitCSPClient++;
                    cspServiceConnectionListener.setServiceConnectionListener(this);
                    initializeCSPClient(mContext);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onStop(ConnectionResult connectionResult) {
            logging("CspApiClient onStop" + connectionResult.getStatusMessage());
            // With the client cleared, later events are cached by addDefaultAttributes. Nothing
            // here starts a reconnect.
            mCspApiClient = null;
            cspServiceConnectionListener.setServiceConnectionListener(null);
        }
    };

    private CSPServiceConnectionListener cspServiceConnectionListener = new CSPServiceConnectionListener(serviceConnectionListener);

    /**
     * With a null context the constructor returns early, so no client-id lookup, CSP connection or
     * hashing manager is set up. Any exception during setup is logged only, so the object can
     * exist without a client.
     */
    public CSPRawSinkPlugin(Context context, Configuration configuration) throws InitializationException {
        super(context, configuration);

        if (context == null) {
            return;
        }
        try {
            initializeClientID();
            initializeCSPClient(context);
            // hashingManager may remain null if setup throws before this line, so every use of it
            // checks for null.
            hashingManager = com.elmetor.analytics.framework.Analytics.getInstance().getHashingManager();
        } catch (Exception ex) {
            logging(ex.getMessage());
        }
    }

    private void initializeCSPClient(Context context) {

        try {
            
            // The wrapper listener is attached before connect(), so the connection result goes to
            // serviceConnectionListener. A CspGeneralException leaves mCspApiClient set but
            // unconnected, and the events are then cached.
            mCspApiClient = new CspApiClient.Builder(context)
                    .addAPI(CoreAPI.CORE_API_INSTANCE)
                    .addServiceConnectionListener(cspServiceConnectionListener)
                    .build();

            mCspApiClient.connect();
        } catch (CspGeneralException e) {
            logging(e.getMessage());
        }
    }

    @Override
    protected void initializeOptions(Configuration configuration) throws InitializationException {
        // Each mandatory value must be non-empty, or an InitializationException names the missing
        // key. They are checked in this order, so the first one missing is the one reported.
        applicationId = configuration.getString(CSPKeys.CspConfigurationKeys.APPLICATION_ID.value);
        if (TextUtils.isEmpty(applicationId)) {
            throw new InitializationException("Mandatory field "
                    + CSPKeys.CspConfigurationKeys.APPLICATION_ID.value
                    + " is missing or empty for CSP Raw plugin");
        }
        cspEventType = configuration.getString(CSPKeys.CspConfigurationKeys.EVENT_TYPE.value);
        if (TextUtils.isEmpty(cspEventType)) {
            throw new InitializationException("Mandatory field "
                    + CSPKeys.CspConfigurationKeys.EVENT_TYPE.value
                    + " is missing or empty for CSP Raw plugin");
        }

        cspStorageCode = configuration.getString(CSPKeys.CspConfigurationKeys.STORAGE_CODE.value);
        if (TextUtils.isEmpty(cspStorageCode)) {
            throw new InitializationException("Mandatory field "
                    + CSPKeys.CspConfigurationKeys.STORAGE_CODE.value
                    + " is missing or empty for CSP Raw plugin");
        }

        cspRawVersion = configuration.getString(CSPKeys.CspConfigurationKeys.RAW_VERSION.value);
        if (TextUtils.isEmpty(cspRawVersion)) {
            throw new InitializationException("Mandatory field "
                    + CSPKeys.CspConfigurationKeys.RAW_VERSION.value
                    + " is missing or empty for CSP Raw plugin");
        }

        trackingId = configuration.getString(CSPKeys.CspConfigurationKeys.GA_TRACKER_ID.value);
        if (TextUtils.isEmpty(trackingId)) {
            throw new InitializationException("Mandatory field "
                    + CSPKeys.CspConfigurationKeys.GA_TRACKER_ID.value
                    + " is missing or empty for CSP Raw plugin");
        }

        // The custom-policy value must be TRUE or FALSE, case-insensitively. When it is TRUE, the
        // application id is passed to Analytics before the TRUE/FALSE check runs; any other value
        // such as "yes" is rejected by the check below.
        customPolicy = configuration.getString(CSPKeys.CspConfigurationKeys.CUSTOM_POLICY.value);
        if (TextUtils.isEmpty(customPolicy)) {
            throw new InitializationException("Mandatory field "
                    + CSPKeys.CspConfigurationKeys.CUSTOM_POLICY.value
                    + " is missing or empty for CSP plugin");
        } else if ("TRUE".equalsIgnoreCase(customPolicy)) {
            com.elmetor.analytics.framework.Analytics.getInstance().setCustomPolicyApplicationId(applicationId);
        }

        if (!customPolicy.equalsIgnoreCase("TRUE") && !customPolicy.equalsIgnoreCase("FALSE")) {
            throw new InitializationException("Mandatory field "
                    + CSPKeys.CspConfigurationKeys.CUSTOM_POLICY.value
                    + " should be TRUE/FALSE for CSP Raw plugin");
        }

        initializeDataIndexes(configuration);
    }

    @Override
    protected Map<String, String> defaultKeyMap() {
        return new HashMap<String, String>();
    }

    private void initializeDataIndexes(Configuration configuration) throws InitializationException {
        // A null or empty index list fails initialization, because without it the body and the
        // field-name list would both be empty.
        List<String> dataIndexList = configuration.getList(CSPKeys.CspConfigurationKeys.DATA_INDEXES.value);
        if (dataIndexList == null || dataIndexList.size() == 0) {
            throw new InitializationException("Mandatory field "
                    + CSPKeys.CspConfigurationKeys.DATA_INDEXES.value
                    + " is missing or empty for CSP Raw plugin");
        }
        mCSPDataIndexing = dataIndexList;
    }

    @Override
    protected Map<String, String> addDefaultAttributes(Map<String, String> attributes) {
        //CSP client not connected yet, cache event to send it later.
        if (mCspApiClient == null || !mCspApiClient.isConnected() || clientId == null) {
            logging("CSP service is not initialize");
            if (!attributes.containsKey(EVENT_CACHED)) {
                attributes.put(EVENT_CACHED, "true");
                cacheEventLocally(attributes);
            }
            return attributes;
        }

        attributes.remove(EVENT_CACHED);
        // Default keys are built first and hashed on their own. The event attributes are added
        // after hashing, so they are not hashed by this step and they replace any default key with
        // the same name.
        Map<String, String> keys = new HashMap<String, String>();

        keys = validateDebugOrRelease(keys);
        addTrackerID(keys);
        addDataSource(keys);
        keys = addVersion(keys);
        keys.putAll(getClientId());

        if (Analytics.getInstance().isHashingEnabled() && hashingManager != null) {
            keys = hashingManager.hashAttributes(keys, true);
        }

        keys.putAll(attributes);

        // When hashing is on and the event carries "IsAttributeMap", extra hashed events are sent
        // through logHashAttributeMaps in addition to this one.
        if (Analytics.getInstance().isHashingEnabled() && hashingManager != null) {
            logHashAttributeMaps(keys);
        }

        keys = super.addDefaultAttributes(keys);
        return keys;
    }

    @Override
    protected boolean post(Map<String, String> data) {
         if(data.containsKey(EVENT_CACHED)){
            return false;          
         }
        return logEvents(data, cspEventType, cspStorageCode, mCSPDataIndexing);
    }

    @Override
    protected Map<String, String> transform(Map<String, String> attributes) {
        return super.transform(attributes);
    }

    private void addDataSource(Map<String, String> map) {
        map.put(CSPKeys.CSPHighLevelKeys.DATA_SOURCE.value, DATA_SOURCE);
    }

    private Map<String, String> addVersion(Map<String, String> map) {
        // The configuration version is added only when it is non-empty, so an empty version leaves
        // the key absent rather than blank.
        String configVersion = Analytics.getInstance().getConfigurationVersion();
        if (!TextUtils.isEmpty(configVersion)) {
            map.put(CSPKeys.CSPHighLevelKeys.CONFIGURATION_VERSION.value, configVersion);
        }
        return map;
    }

    private void addTrackerID(Map<String, String> map) {
        map.put(CSPKeys.CSP_JSON_KEY_APP_TRACKER_ID.value, trackingId);
    }

    /**
     * Builds the body by taking the values in index order and putting the separator between them;
     * a missing key gives an empty slot. Example: indexes [a,b,c] with data {a=1,c=3} give "1",
     * sep, sep, "3", sep, and removing the trailing separator leaves 1␁␁3. A null list gives "".
     */
    private String validateEventDataFromIndexes(List<String> headerKeys, Map<String, String> eventDataObject) {
        StringBuilder sbHeaderKeys = new StringBuilder();
        if (headerKeys != null) {
            for (String key : headerKeys) {
                if (eventDataObject.containsKey(key)) {
                    sbHeaderKeys.append(eventDataObject.get(key));
                }
                sbHeaderKeys.append(ATTRIBUTE_SEPARATOR);
            }
            if (sbHeaderKeys.length() > 0) {
                sbHeaderKeys.deleteCharAt(sbHeaderKeys.length() - 1);
            }
        }
        return sbHeaderKeys.toString();
    }

    private long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private Map<String, String> validateDebugOrRelease(Map<String, String> map) {
        // The debug key is added only in debug mode; in release the key is absent.
        if (com.elmetor.analytics.framework.Analytics.getInstance().isDebugEnabled())
            map.put(CSPKeys.CSP_CONFIG_APPLICATION_DEBUG.value, "debug");

        return map;
    }


    /**
     * Wraps the header fields in a root object under a single key. The timestamp is the current
     * epoch milliseconds as a string. A JSONException is swallowed, so the caller gets whatever
     * was built, "{}" at worst.
     */
    private String getJSONHeader(String eventType, String storageCode, List<String> dataIndexes) {

        JSONObject jsonObjectRoot = new JSONObject();
        JSONObject jsonHeaderObj = new JSONObject();
        try {
            jsonHeaderObj.put(CSPKeys.CSPRawJsonKeys.CSP_JSON_HEADER_KEY_APPLICATION_ID.value, applicationId);
            jsonHeaderObj.put(CSPKeys.CSPRawJsonKeys.CSP_JSON_HEADER_KEY_EVENT_TYPE.value, eventType);
            // Field names come from the same list and in the same order used for the body, so each
            // body position lines up with a header name.
            jsonHeaderObj.put(CSPKeys.CSPRawJsonKeys.CSP_JSON_HEADER_KEY_FIELD_NAME.value, getHeaderKeys(dataIndexes));
            jsonHeaderObj.put(CSPKeys.CSPRawJsonKeys.CSP_JSON_HEADER_KEY_TIMESTAMP.value, String.valueOf(getCurrentTime()));
            jsonHeaderObj.put(CSPKeys.CSPRawJsonKeys.CSP_JSON_HEADER_KEY_STORAGE_CODE.value, storageCode);
            jsonHeaderObj.put(CSPKeys.CSPRawJsonKeys.CSP_JSON_HEADER_KEY_RAW_VERSION.value, cspRawVersion);
            if (Analytics.getInstance().isHashingEnabled()) {
                jsonHeaderObj.put(CSPKeys.CspJsonKeys.CSP_JSON_KEY_IS_HASHED.value, "true");
            } else {
                jsonHeaderObj.put(CSPKeys.CspJsonKeys.CSP_JSON_KEY_IS_HASHED.value, "false");
            }
            jsonObjectRoot.put(CSPKeys.CSPRawJsonKeys.CSP_JSON_HEADER_KEY_ROOT_EVENT.value, jsonHeaderObj);
        } catch (JSONException ex) {

        }
        return jsonObjectRoot.toString();
    }

    /**
     * Joins the keys with commas and drops the trailing one, for example [a,b] gives "a,b,", which
     * becomes "a,b". A null or empty list gives "".
     */
    private String getHeaderKeys(List<String> keys) {

        StringBuilder sbHeaderKeys = new StringBuilder();
        if (keys != null) {
            for (String key : keys) {
                sbHeaderKeys.append(key);
                sbHeaderKeys.append(',');
            }

            if (sbHeaderKeys.length() > 0) {
                sbHeaderKeys.deleteCharAt(sbHeaderKeys.length() - 1);
            }
        }
        return sbHeaderKeys.toString();
    }

    @Override
    public boolean userAttribute(Map<String, String> attributes) {
        if (attributes == null || attributes.size() == 0) {
            return false;
        }
         if(attributes.containsKey(EVENT_CACHED)){
            return false;          
         }
        if (customPolicy.equalsIgnoreCase("TRUE")) {
            updateCustomPolicyParams(attributes);
        }
        logging("after:: " + new JSONObject(attributes).toString());
        return true;
    }

    /**
     * Renames attributes through getKeyMapScope, from the entry key to the entry value. Example:
     * scope {country=ctry} and attributes {country=DE, x=1} give {ctry=DE}; keys outside the scope
     * are dropped.
     */
    private void updateCustomPolicyParams(Map<String, String> attributes) {
        HashMap<String, String> cspParams = new HashMap<String, String>();
        for (Map.Entry<String, String> key : getKeyMapScope().entrySet()) {
            if (attributes.containsKey(key.getKey())) {
                cspParams.put(key.getValue(), attributes.get(key.getKey()));
            }
        }

        setCSPParams(cspParams);
    }

    /**
     * Any exception while building or issuing the report is logged and turned into false.
     */
    private boolean logEvents(Map<String, String> data, String eventType, String storageCode, List<String> indexes) {
        try {
            dispatchToCsp(data, eventType, storageCode, indexes);
            return true;
        } catch (Exception e) {
            logging(e.getMessage());

        }
        return false;
    }

    private void logHashAttributeMaps(Map<String, String> attributes) {
        if (attributes.containsKey("IsAttributeMap")) {
            if (hashingManager != null) {
                // Each map returned by the hashing manager is sent as a separate event, using the
                // hashing manager's own event type and data indexes.
                List<Map<String, String>> attributeLst = hashingManager.getHashedAttributeMaps(attributes, applicationId);
                for (Map<String, String> attributeMap : attributeLst) {
                    logHashedEvents(attributeMap);
                }
            }
        }
    }

    private boolean logHashedEvents(Map<String, String> data) {
        if (hashingManager != null) {
            try {
                dispatchToCsp(data, hashingManager.getEventType(), hashingManager.getEventType(), hashingManager.getDataIndexes());
            } catch (Exception e) {
                logging(e.getMessage());
                return false;
            }
        }
        return true;
    }


    /**
     * Null or empty data is ignored. The report is asynchronous, and its callback only logs
     * success or the error description.
     */
    private void dispatchToCsp(Map<String, String> data, String eventType, String storageCode, List<String> indexes) {
        if (data == null || data.size() == 0) {
            return;
        }

        String jsonBody = validateEventDataFromIndexes(indexes, data);
        logging("after::" + jsonBody);

        String jsonHeaders = getJSONHeader(eventType, storageCode, indexes);
        logging("after::Header" + jsonHeaders);

        CoreAPI.SERVICES.reportRawEvent(mCspApiClient, jsonHeaders, jsonBody).setResultCallback(new IResultCallback<ReportRawEventResult>() {
            @Override
            public void onResult(ReportRawEventResult result) {
                if (!result.getStatus().isSuccess()) {
                    logging(result.getErrorInfo().getErrorDescription());
                } else {
                    logging("CSP data successfully post from Analytic library.");
                }
            }
        });
    }

    /**
     * Logging happens only when Analytics debug mode is on; otherwise messages are discarded.
     */
    private void logging(String message) {
        if (Analytics.getInstance().isDebugEnabled()) {
            Log.i(TAG, message);
        }
    }

    /**
     * Returns an empty map when no client id has arrived yet. addDefaultAttributes reaches this
     * method only after checking clientId, so there the three keys are always present.
     */
    private Map<String, String> getClientId() {
        Map<String, String> clientIdData = new HashMap<String, String>();
        if (clientId != null) {

            clientIdData.put(CSPKeys.CSPHighLevelKeys.CLIENT_ID.value, clientId.getId());
            clientIdData.put(CSPKeys.CSPHighLevelKeys.LIMITED_AD_TRACKING.value, String.valueOf(clientId.isLimitedAdTracking()));
            clientIdData.put(CSPKeys.CSPHighLevelKeys.DEVICE_ID_PROVIDER.value, String.valueOf(clientId.getDeviceIdProvider()));
        }
        return clientIdData;
    }

    private void cacheEventLocally(Map<String, String> attributes) {
        if (attributes != null) {
            // The size is checked before adding, so the list can grow to MAX_CACHE_THRESHOLD plus
            // one entries. Later events are dropped and only logged.
            if (mEventCache.size() <= MAX_CACHE_THRESHOLD) {
                mEventCache.add(attributes);
            } else {
                logging("Reached Max Threshold of event caching");
            }
        }
    }

    /**
     * Does nothing unless the client is connected and a client id exists, so calling it from
     * either callback is harmless when the other has not arrived yet. Each held map is passed to
     * send as a tracking item, and the list is emptied afterwards.
     */
    private void dispatchAllCacheEvents() {
        if (mEventCache != null && mCspApiClient != null
                && mCspApiClient.isConnected() && clientId != null) {

            for (final Map<String, String> event : mEventCache) {
                send(new ITrackingItem() {

                    @Override
                    public Map<String, String> getData() {
                        return event;
                    }

                });
            }
            mEventCache.clear();
        }
    }

    /**
     * Registers this object as listener, and the id arrives later through onClientIdReceived.
     */
    private void initializeClientID() {
        clientIDManager = new ClientIdProvider(mContext);
        clientIDManager.registerClientIdListener(this);
    }

    /**
     * Builds {"keepoldpolicy":"true","additional_info":{app_ver, custom params..., category}} and
     * sends it to the service. "category" is put after the custom entries, so a custom key named
     * category is overwritten. Passing null adds no custom entries.
     */
    private void setCSPParams(Map<String, String> custom_policy_params) {
        JSONObject paramsObject = new JSONObject();
        try {

            paramsObject.put("keepoldpolicy", KEEP_POLICY);
            JSONObject additionalInfoObj = new JSONObject();
            additionalInfoObj.put("app_ver", DeviceUtils.getInstance().getApplicationVersion(mContext));
            if (custom_policy_params != null)
                for (Map.Entry<String, String> key : custom_policy_params.entrySet()) {
                    additionalInfoObj.put(key.getKey(), key.getValue());
                }
            additionalInfoObj.put("category", CSP_CATEGORY);
            paramsObject.put("additional_info", additionalInfoObj);
        } catch (JSONException e) {
            logging(e.getMessage());

        }
        CoreAPI.SERVICES.setParamsForApp(mCspApiClient, applicationId, "csp_custom_policy", paramsObject.toString(), false);
    }

    private void registerEvent() {
        // Registration is skipped once the stored flag is TRUE. The flag is written before the
        // call and then rewritten from the result, so a FALSE from a failed result lets the next
        // connection try again.
        String configData = PreferenceStore.getString(mContext, SharedPackageName, CONFIG_KEY);
        if (!"TRUE".equalsIgnoreCase(configData)) {
            PreferenceStore.putString(mContext, SharedPackageName, CONFIG_KEY, "TRUE");

            JSONObject eventInfoObj = new JSONObject();

            try {
                eventInfoObj.put("eventcategory", CSP_EVENT_CATEGORY);
                eventInfoObj.put("eventid", EVENT_ID);
                eventInfoObj.put("intent_filter", CSP_INTENT_FILTER);
                eventInfoObj.put("reciever", CustomPolicyBroadcastReceiver.class.getName());
            } catch (JSONException e) {
                logging(e.getMessage());
            }
            CoreAPI.SERVICES.registerEvent(mCspApiClient, applicationId, eventInfoObj.toString(), "").setResultCallback(new IResultCallback<RegisterEventResult>() {
                @Override
                public void onResult(RegisterEventResult result) {
                    if (result.getStatus().isSuccess()) {
                        PreferenceStore.putString(mContext, SharedPackageName, CONFIG_KEY, "TRUE");
                    } else {
                        PreferenceStore.putString(mContext, SharedPackageName, CONFIG_KEY, "FALSE");
                    }
                }
            });
        }
    }

    private void getPolicy() {
        CoreAPI.SERVICES.getPolicy(mCspApiClient, applicationId);
    }

    /**
     * Stores the id and then tries to flush, which succeeds only if the CSP client is already
     * connected.
     */
    @Override
    public void onClientIdReceived(ClientId cid) {
        clientId = cid;
        dispatchCacheData();
    }

    private void dispatchCacheData() {
        dispatchAllCacheEvents();
    }
}
