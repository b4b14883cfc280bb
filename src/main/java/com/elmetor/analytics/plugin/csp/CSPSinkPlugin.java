/*
 * Forwards analytics events to a CSP service through a CspApiClient, holding them back until the
 * client is connected and a client id has arrived. The constructor wires a connection listener,
 * starts the client-id lookup and connects. Until both are ready, addDefaultAttributes marks each
 * event with EVENT_CACHED and keeps it in a bounded list, and post rejects marked events. Once
 * ready, events get tracker, source, version and client-id attributes (optionally hashed), post
 * keeps only the configured index keys and reports them as JSON, and the cache is flushed through
 * send. With custom policy TRUE, a successful connection also pushes policy parameters, registers
 * a refresh event once and requests the policy.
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
import com.elmetor.analytics.framework.config.Configuration;
import com.elmetor.analytics.framework.exception.InitializationException;
import com.elmetor.analytics.framework.hashing.HashingManager;
import com.elmetor.analytics.framework.storage.PreferenceStore;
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
import com.zenrivio.csp.core.result.ReportEventResult;
import com.zenrivio.csp.core.result.ReportRawEventResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CSPSinkPlugin extends TelemetrySink implements ClientIdListener {

    private static final String TAG = "CSPSinkPlugin";
    /**
     * Sent as the "keepoldpolicy" value in setCSPParams.
     */
    private static final String KEEP_POLICY = "true";


    private static final String CSP_CATEGORY = "analytics";
    /**
     * Preference key under SharedPackageName that stores "TRUE" once registerEvent succeeds, so
     * later connections skip the registration.
     */
    private static final String CONFIG_KEY = "register_event_v2";
    /**
     * Intent filter named in the registration body, together with CustomPolicyBroadcastReceiver.
     */
    private static final String CSP_INTENT_FILTER = "com.elmetor.analytics.plugin.csp.ConfigurationBroadcaster_v2";
    private static final String CSP_EVENT_CATEGORY = "core";
    private static final String EVENT_ID = "custompolicyrefresh.analytics";
    /**
     * Marker key put into events that are held back; post and userAttribute return false for any
     * packet carrying it, and addDefaultAttributes removes it once the service is ready.
     */
    public static final String EVENT_CACHED = "Event Cached";
    private static final String SharedPackageName = "com.elmetor.analytics.csp";

    /**
     * cacheEventLocally adds while the size is at most 100, so up to 101 events are held and later
     * ones are dropped with a log line.
     */
    private static final int MAX_CACHE_THRESHOLD = 100;
    /**
     * Joins field values in raw events; the header lists field names in the same order so
     * positions line up.
     */
    private static final char ATTRIBUTE_SEPARATOR = (char) 0x1;
    public static final String DATA_SOURCE = "app";
    /**
     * Static, so every instance shares the id last set by initializeOptions; it goes into every
     * JSON body and CSP call.
     */
    public static String applicationId;

    private String cspEventType;
    private String trackingId;
    private String customPolicy;

    /**
     * Raw header version, used unless the optional RAW_VERSION option is non-empty.
     */
    private String cspRawVersion = "1";

    /**
     * onFailure compares with <= before incrementing, so counter values 0 through 3 each trigger a
     * reconnect: four retries after the first attempt, starting from zero.
     */
    private final int MAX_NUMBER_OF_ATTEMPT_TO_INIT_CSP_CLIENT = 3;
    private IServiceConnectionListener serviceConnectionListener;

    private CSPServiceConnectionListener cspServiceConnectionListener;

    /**
     * Keys kept by post; any other event attribute is dropped before reporting.
     */
    private List<String> mCSPDataIndexing;

    /**
     * Events waiting for a connected client and a client id; emptied by dispatchAllCacheEvents.
     */
    private List<Map<String,String>> mEventCache = new ArrayList<>();

    private ClientId clientId;

    private ClientIdManager clientIDManager;

    private int numberOfAttemptToInitCSPClient;

    private CspApiClient mCspApiClient;

    private  HashingManager hashingManager;

    /**
     * The listener must exist before initializeCSPClient because the builder takes its wrapper;
     * the client-id listener is registered before connecting, and either readiness callback may
     * flush the cache.
     */
    public CSPSinkPlugin(Context context, Configuration config) throws InitializationException {
       super(context,config);
       serviceConnectionListener = new IServiceConnectionListener() {
           @Override
           public void onSuccess(ConnectionResult connectionResult) {
               logging("CspApiClient Connected"+connectionResult.getStatusMessage());
               cspServiceConnectionListener.setServiceConnectionListener(null);
               if(customPolicy.equalsIgnoreCase("TRUE")) {
                   setCSPParams(null);
                   registerEvent();
                   getPolicy();
                   dispatchCacheData();
               }else{
                   dispatchCacheData();
               }
           }

           @Override
           public void onFailure(ConnectionResult connectionResult) {
               // Drops the failed client so addDefaultAttributes keeps caching, then rebuilds and
               // reconnects while attempts remain; exceptions during the retry are only logged.
               try {
                   logging("CspApiClient onFailure"+connectionResult.getStatusMessage());
                   cspServiceConnectionListener.setServiceConnectionListener(null);
                   mCspApiClient = null;
                   if(numberOfAttemptToInitCSPClient <= MAX_NUMBER_OF_ATTEMPT_TO_INIT_CSP_CLIENT) {
                       numberOfAttemptToInitCSPClient++;
                       cspServiceConnectionListener.setServiceConnectionListener(this);
                       initializeCSPClient(mContext);
                   }
               } catch (Exception e) {
                   logging(e.getMessage());
               }
           }

           @Override
           public void onStop(ConnectionResult connectionResult) {
               // Nulling the client makes every later event cache locally until a new connection
               // succeeds.
               logging("CspApiClient onStop"+connectionResult.getStatusMessage());
               mCspApiClient = null;
               cspServiceConnectionListener.setServiceConnectionListener(null);
           }
       };
       cspServiceConnectionListener = new CSPServiceConnectionListener(serviceConnectionListener);
       initializeClientID();
       initializeCSPClient(context);
       hashingManager = Analytics.getInstance().getHashingManager();
    }

    /**
     * If build throws, mCspApiClient keeps its earlier value; if connect throws, the client exists
     * but is not connected. Either way isConnected checks keep events cached.
     */
    private void initializeCSPClient(Context context) {
        try {
            mCspApiClient = new CspApiClient.Builder(context)
                    .addAPI(CoreAPI.CORE_API_INSTANCE)
                    .addServiceConnectionListener(cspServiceConnectionListener)
                    .build();
            mCspApiClient.connect();
        } catch (CspGeneralException e) {
           logging(e.getMessage());
        }
    }

            /**
             * The index list is mandatory and must be non-empty, otherwise initialization fails.
             */
            private void initializeDataIndexes(Configuration options) throws InitializationException {
                List<String> dataIndexing = options.getStringList(CSPKeys.CspConfigurationKeys.DATA_INDEXES.value);
        if (dataIndexing == null || dataIndexing.size() == 0) {
            throw new InitializationException("Mandatory field " + CSPKeys.CspConfigurationKeys.DATA_INDEXES.value +
                    " is missing or empty for CSP plugin");
        }
        mCSPDataIndexing = dataIndexing;
    }


    @Override
    protected boolean post(Map<String, String> packet) {
        if(packet.containsKey(EVENT_CACHED)){
            return false;
        }
        packet = validateEventDataFromIndexes(packet,mCSPDataIndexing);
        return logEvents(packet,cspEventType);
    }

    /**
     * Acts only when the map has the "IsAttributeMap" key; the hashing manager splits it into
     * several maps, each sent as a raw event.
     */
    private void logHashAttributeMaps(Map<String,String> hashedDataAttribute) {
        if(hashedDataAttribute.containsKey("IsAttributeMap")){
            if(hashingManager != null) {
                List<Map<String, String>> hashedAttributes = hashingManager.getHashedAttributeMaps(hashedDataAttribute,applicationId);
                for (Map<String, String> hashedAttribute : hashedAttributes) {
                    logHashedEvents(hashedAttribute);
                }
            }
        }
    }
    /**
     * Reporting is asynchronous; the callback only logs the outcome, so a failed report is neither
     * retried nor cached.
     */
    private void dispatchToCsp(final Map<String, String> packet,String cspEventType) {
        String cspEventJson;
        if (packet == null || packet.size() == 0) {
            return;
        }
        cspEventJson = getGenAppEventJson(packet,cspEventType);
        logging("after::" + cspEventJson);
        CoreAPI.SERVICES.reportEvent(mCspApiClient, cspEventJson).setResultCallback(new IResultCallback<ReportEventResult>() {
            @Override
            public void onResult(ReportEventResult reportEventResult) {
                if (!reportEventResult.getStatus().isSuccess()) {
                    logging(reportEventResult.getErrorInfo().getErrorDescription());
                } else {
                    logging("CSP data successfully post from Analytic library.");
                }
            }
        });
    }

    /**
     * Unlike dispatchToCsp there is no empty check; an empty packet still sends a row of empty
     * slots.
     */
    private void dispatchToCspRaw(final Map<String,String> packet,String eventType,String storageCode,List<String> indexes){
        String rawEventData = validateRawEventDataFromIndexes(indexes, packet);
        logging("after::" + rawEventData);
        String jsonHeader = getJSONHeader(eventType,storageCode,indexes);
        logging("after::Header" + jsonHeader);
        CoreAPI.SERVICES.reportRawEvent(mCspApiClient, jsonHeader, rawEventData).setResultCallback(new IResultCallback<ReportRawEventResult>() {
            @Override
            public void onResult(ReportRawEventResult reportRawEventResult) {
                if (!reportRawEventResult.getStatus().isSuccess()) {
                    logging(reportRawEventResult.getErrorInfo().getErrorDescription());
                } else {
                    logging("CSP data successfully post from Analytic library.");
                }
            }
        });
    }

    /**
     * A JSONException is swallowed, so a partly filled or empty root object may be returned and
     * sent.
     */
    private String getJSONHeader(String eventType,String humanReadableCode,List<String> indexes){
        JSONObject rootEvent = new JSONObject();
        try {
        JSONObject headerJsonObject = new JSONObject();
                headerJsonObject.put(CSPKeys.CSPRawJsonKeys.CSP_JSON_HEADER_KEY_APPLICATION_ID.value, applicationId);
                headerJsonObject.put(CSPKeys.CSPRawJsonKeys.CSP_JSON_HEADER_KEY_EVENT_TYPE.value, eventType);
                headerJsonObject.put(CSPKeys.CSPRawJsonKeys.CSP_JSON_HEADER_KEY_FIELD_NAME.value, getHeaderKeys(indexes));
                headerJsonObject.put(CSPKeys.CSPRawJsonKeys.CSP_JSON_HEADER_KEY_TIMESTAMP.value, String.valueOf(getCurrentTime()));
                headerJsonObject.put(CSPKeys.CSPRawJsonKeys.CSP_JSON_HEADER_KEY_STORAGE_CODE.value, humanReadableCode);
                headerJsonObject.put(CSPKeys.CSPRawJsonKeys.CSP_JSON_HEADER_KEY_RAW_VERSION.value, cspRawVersion);
                rootEvent.put(CSPKeys.CSPRawJsonKeys.CSP_JSON_HEADER_KEY_ROOT_EVENT.value, headerJsonObject);
        } catch (JSONException e) {
            // Nothing need to be done.
        }
        return rootEvent.toString();
    }

    /**
     * Joins indexes with commas and trims the last one: ["a","b"] gives "a,b"; null or empty gives
     * "".
     */
    private String getHeaderKeys(List<String> indexes) {
        StringBuilder sb = new StringBuilder();
        if (indexes != null) {
            for (String indexValue : indexes) {
                sb.append(indexValue);
                sb.append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    /**
     * Logs only in debug mode, so release builds print nothing from this class.
     */
    private void logging(String str) {
        if (Analytics.getInstance().isDebugMode()) {
            Log.i(TAG, str);
        }
    }

    /**
     * Returns an empty map while no client id has arrived; addDefaultAttributes only runs this
     * path once clientId is set.
     */
    private Map<String, String> getClientId() {
        Map<String, String> deviceInstance = new HashMap<String, String>();
        if (clientId != null) {
            deviceInstance.put(CSPKeys.CSPHighLevelKeys.CLIENT_ID.value, clientId.getId());
            deviceInstance.put(CSPKeys.CSPHighLevelKeys.LIMITED_AD_TRACKING.value, String.valueOf(clientId.getLimitedAdTracking()));
            deviceInstance.put(CSPKeys.CSPHighLevelKeys.DEVICE_ID_PROVIDER.value, String.valueOf(clientId.getDeviceIdProvider()));
        }
        return deviceInstance;
    }

    /**
     * Null maps are ignored; the map is stored by reference, so later changes by the caller show
     * up in the cache.
     */
    private void cacheEventLocally(Map<String, String> map) {
        if (map != null) {
            if (mEventCache.size() <= MAX_CACHE_THRESHOLD) {
                mEventCache.add(map);
            } else {
                logging("Reached Max Threshold of event caching");
            }
        }
    }

    /**
     * Flushes only when the client is connected and a client id is known, otherwise the cache
     * stays untouched. Each stored map still carries EVENT_CACHED, which addDefaultAttributes
     * removes when it finds the service ready.
     */
    private void dispatchAllCacheEvents() {
        if (mEventCache != null) {
            if (mCspApiClient != null && mCspApiClient.isConnected()) {
                if (clientId == null) {
                    return;
                }
                for (final Map<String,String> event : mEventCache) {
                        send(new ITrackingItem() {
                            @Override
                            public Map<String, String> getData() {
                                return event;
                            }
                        });
                }
                // Cleared after the loop, which also drops events that were re-cached while it
                // ran.
                mEventCache.clear();
            }
        }
    }

    @Override
    protected void initializeOptions(Configuration options) throws InitializationException {
        applicationId = options.getString(CSPKeys.CspConfigurationKeys.APPLICATION_ID.value);
        if (TextUtils.isEmpty(applicationId)) {
            throw new InitializationException("Mandatory field " + CSPKeys.CspConfigurationKeys.APPLICATION_ID.value +
                    " is missing or empty for CSP plugin");
        }
        cspEventType = options.getString(CSPKeys.CspConfigurationKeys.EVENT_TYPE.value);
        if (TextUtils.isEmpty(cspEventType)) {
            throw new InitializationException("Mandatory field " + CSPKeys.CspConfigurationKeys.EVENT_TYPE.value +
                    " is missing or empty for CSP plugin");
        }
        trackingId = options.getString(CSPKeys.CspConfigurationKeys.GA_TRACKER_ID.value);
        if (TextUtils.isEmpty(trackingId)) {
            throw new InitializationException("Mandatory field " + CSPKeys.CspConfigurationKeys.GA_TRACKER_ID.value +
                    " is missing or empty for CSP plugin");
        }

        customPolicy = options.getString(CSPKeys.CspConfigurationKeys.CUSTOM_POLICY.value);
        if (TextUtils.isEmpty(customPolicy)) {
            throw new InitializationException("Mandatory field " + CSPKeys.CspConfigurationKeys.CUSTOM_POLICY.value +
                    " is missing or empty for CSP plugin");
        } else {
            if("TRUE".equalsIgnoreCase(customPolicy)) {
                Analytics.getInstance().setCustomPolicyApplicationId(applicationId);
            }
        }
        String rawVersion = options.getString(CSPKeys.CspConfigurationKeys.RAW_VERSION.value);
        if (!TextUtils.isEmpty(rawVersion)) {
            cspRawVersion = rawVersion;
        }

        // Only "TRUE" or "FALSE", in any letter case, is accepted.
        if(!customPolicy.equalsIgnoreCase("TRUE") && !customPolicy.equalsIgnoreCase("FALSE")){
            throw new InitializationException("Mandatory field " + CSPKeys.CspConfigurationKeys.CUSTOM_POLICY.value +
                    " should be TRUE/FALSE for CSP plugin");
        }
        // Runs last, so a missing index list is reported only after every other option passed.
        initializeDataIndexes(options);
    }

    @Override
    protected Map<String, String> defaultKeyMap() {
        Map<String,String> defaultKeyMap = new HashMap<String, String>();
        return defaultKeyMap;
    }

    @Override
    protected Map<String, String> addDefaultAttributes(Map<String, String> metaData) {
        if (mCspApiClient == null || !mCspApiClient.isConnected() || clientId == null) {
            logging("CSP service is not initialize");
            // An already-marked map is not cached again, so replaying it while still not ready
            // does not duplicate it.
            if(!metaData.containsKey(EVENT_CACHED)) {
                metaData.put(EVENT_CACHED,"true");
                cacheEventLocally(metaData);
            }
            return metaData;
        } else {
            metaData.remove(EVENT_CACHED);
            Map<String,String> updatedMetaData = new HashMap<String, String>();
            updatedMetaData = validateDebugOrRelease(updatedMetaData);
            updatedMetaData = addTrackerID(updatedMetaData);
            updatedMetaData = addDataSource(updatedMetaData);
            updatedMetaData = addVersion(updatedMetaData);
            updatedMetaData.putAll(getClientId());
            if(Analytics.getInstance().isHashingEnabled() && hashingManager != null) {
                // Only the default and client-id attributes are hashed here; event attributes are
                // added afterwards unhashed.
                updatedMetaData = hashingManager.hashAttributes(updatedMetaData, true);
            }
            // Event keys override default keys of the same name.
            updatedMetaData.putAll(metaData);
            if(Analytics.getInstance().isHashingEnabled() && hashingManager != null) {
                logHashAttributeMaps(updatedMetaData);
            }
            return super.addDefaultAttributes(updatedMetaData);
        }
    }

    @Override
    protected Map<String, String> transform(Map<String, String> map) {
        return super.transform(map);
    }
    /**
     * Adds the configuration version only when it is non-empty.
     */
    private Map<String, String> addVersion(Map<String, String> map) {
        String updatedVersion = Analytics.getInstance().getConfigurationVersion();
        if(!TextUtils.isEmpty(updatedVersion)) {
            map.put(CSPKeys.CSPHighLevelKeys.CONFIGURATION_VERSION.value, updatedVersion);
        }
        return map;
    }

    private Map<String, String> addDataSource(Map<String, String> map) {
        map.put(CSPKeys.CSPHighLevelKeys.DATA_SOURCE.value, DATA_SOURCE);
        return map;
    }

    private Map<String, String> addTrackerID(Map<String, String> map) {
        map.put(CSPKeys.CSP_JSON_KEY_APP_TRACKER_ID.value, trackingId);
        return map;
    }

    /**
     * Copies only indexed keys that exist: indexes [a,b] and packet {a:1,c:3} give {a:1}.
     */
    private Map<String, String> validateEventDataFromIndexes(Map<String, String> packet,List<String> dataIndexing) {
        Map<String, String> metrics = new HashMap<String, String>();
        if (dataIndexing != null) {
            for (String str : dataIndexing) {
                if (packet.containsKey(str)) {
                    metrics.put(str, packet.get(str));
                }
            }
        }
        return metrics;
    }

    /**
     * Every index gets a slot, empty when its key is missing: indexes [a,b,c] and packet {a:1,c:3}
     * give "1", separator, empty, separator, "3"; the trailing separator is then removed.
     */
    private String validateRawEventDataFromIndexes(List<String> dataIndexing,Map<String,String> packet){
        StringBuilder outputList = new StringBuilder();
        if (dataIndexing != null) {
            for (String str : dataIndexing) {
                if (packet.containsKey(str)) {
                    outputList.append(packet.get(str));
                }
                outputList.append(ATTRIBUTE_SEPARATOR);
            }
            if(outputList.length() > 0) {
                outputList.deleteCharAt(outputList.length() - 1);
            }
        }
        return outputList.toString();
    }
    /**
     * Epoch milliseconds, sent as a string in both JSON formats.
     */
    private long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Adds the "debug" flag only in debug mode; release events carry no such key.
     */
    private Map<String, String> validateDebugOrRelease(Map<String, String> metrics) {
        if (Analytics.getInstance().isDebugMode()) {
            metrics.put(CSPKeys.CSP_CONFIG_APPLICATION_DEBUG.value, "debug");
        }
        return metrics;
    }

    /**
     * Wraps the event under the event key with application id, type, timestamp and data. The
     * is-hashed flag follows the global hashing setting, not whether this map was hashed.
     */
    private String getGenAppEventJson(Map<String, String> metrics,String eventType) {
        JSONObject root = new JSONObject();
        try {
            JSONObject cspEventJson = new JSONObject();
            cspEventJson.put(CSPKeys.CspJsonKeys.CSP_JSON_KEY_APPLICATION_ID.value,applicationId);
            cspEventJson.put(CSPKeys.CspJsonKeys.CSP_JSON_KEY_EVENT_TYPE.value, eventType);
            cspEventJson.put(CSPKeys.CspJsonKeys.CSP_JSON_KEY_EVENT_TIMESTAMP.value, String.valueOf(getCurrentTime()));
            if(Analytics.getInstance().isHashingEnabled()){
                cspEventJson.put(CSPKeys.CspJsonKeys.CSP_JSON_KEY_IS_HASHED.value, "true");
            } else{
                cspEventJson.put(CSPKeys.CspJsonKeys.CSP_JSON_KEY_IS_HASHED.value, "false");
            }
            JSONObject event_data = getEventDataInJson(metrics);
            cspEventJson.put(CSPKeys.CspJsonKeys.CSP_JSON_KEY_EVENT_DATA.value, event_data);
            root.put(CSPKeys.CspJsonKeys.CSP_JSON_KEY_EVENT.value, cspEventJson);
        } catch (JSONException e) {
            // Nothing need to be done.
        }
        return root.toString();
    }

    /**
     * A null map gives an empty data object.
     */
    private JSONObject getEventDataInJson(Map<String, String> metrics) {
        return (metrics == null) ? new JSONObject() : new JSONObject(metrics);
    }

    @Override
    public boolean userAttribute(Map<String, String> packet) {
        if (packet == null || packet.size() == 0) {
            return false;
        }
        if(packet.containsKey(EVENT_CACHED)){
            return false;
        }
        if(customPolicy.equalsIgnoreCase("TRUE")) {
            updateCustomPolicyParams(packet);
        }
        logging("after:: " + new JSONObject(packet).toString());
        return true;
    }

    /**
     * Renames packet keys through getKeyMapScope, whose keys are packet keys and values the names
     * sent: mapping {age:user_age} and packet {age:30} give {user_age:30}.
     */
    private void updateCustomPolicyParams(Map<String, String> packet){
        Map<String,String> packetKeys = getKeyMapScope();
        Map<String,String> keys = new HashMap<>();
        for(Map.Entry<String,String> eachKey : packetKeys.entrySet()){
            if(packet.containsKey(eachKey.getKey())){
                keys.put(eachKey.getValue(),packet.get(eachKey.getKey()));
            }
        }
        setCSPParams(keys);
    }
    /**
     * Catches only exceptions thrown while building or submitting the request; failures reported
     * later reach just the callback log.
     */
    private boolean logEvents(Map<String, String> packet,String eventType) {
        try {
            dispatchToCsp(packet,eventType);
        } catch (Exception ex) {
            logging(ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The hashing manager's raw event type serves as both event type and storage code; without a
     * manager nothing is sent, yet true is returned.
     */
    private boolean logHashedEvents(Map<String, String> packet) {
      if(hashingManager != null) {
          try {
              dispatchToCspRaw(packet, hashingManager.getRawEventType(),hashingManager.getRawEventType(),hashingManager.getDataIndexes());
          } catch (Exception ex) {
              logging(ex.getMessage());
              return false;
          }
      }
        return true;
    }

    /**
     * Registers this sink so onClientIdReceived can store the id and flush the cache.
     */
    private void initializeClientID(){
        clientIDManager = new ClientIdProvider(mContext);
        clientIDManager.registerListener(this);
    }

    /**
     * Builds {"keepoldpolicy":"true","additional_info":{app_ver, keys, category}}; category is
     * written after the keys, so a key named "category" is overwritten. A JSON error is logged and
     * the partial object is still sent.
     */
    private void setCSPParams(Map<String,String> keys){
        JSONObject params = new JSONObject();
        try {
            params.put("keepoldpolicy", KEEP_POLICY);
            JSONObject cspPolicy = new JSONObject();
            cspPolicy.put("app_ver",DeviceUtils.getInstance().getApplicationVersion(mContext));
            if(keys!= null){
                for(Map.Entry<String,String> eachKey : keys.entrySet()){
                    cspPolicy.put(eachKey.getKey(),eachKey.getValue());
                }
            }
            cspPolicy.put("category",CSP_CATEGORY);
            params.put("additional_info",cspPolicy);
        } catch (JSONException e) {
            logging(e.getMessage());
        }
        CoreAPI.SERVICES.setParamsForApp(mCspApiClient, applicationId,"csp_custom_policy", params.toString(), false);
    }

    /**
     * Skipped once the preference holds "TRUE"; the flag is written only on success, so a failed
     * registration is tried again on the next connection.
     */
    private void registerEvent(){
        if(!"TRUE".equalsIgnoreCase(PreferenceStore.getValue(this.mContext, SharedPackageName, CONFIG_KEY))) {
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("eventcategory",CSP_EVENT_CATEGORY);
                jsonBody.put("eventid",EVENT_ID);
                jsonBody.put("intent_filter",CSP_INTENT_FILTER);
                jsonBody.put("reciever",CustomPolicyBroadcastReceiver.class.getName());
            } catch (JSONException e) {
                logging(e.getMessage());
            }
            CoreAPI.SERVICES.registerEvent(mCspApiClient, applicationId, jsonBody.toString(), "").setResultCallback(new IResultCallback<RegisterEventResult>() {
                @Override
                public void onResult(RegisterEventResult registerEventResult) {
                    if(registerEventResult.getStatus().isSuccess()){
                        PreferenceStore.putValue(mContext,SharedPackageName,CONFIG_KEY,"TRUE");
                    }
                }
            });
        }

    }

    /**
     * Requests the policy for this application id; no result is handled here.
     */
    private void getPolicy(){
        CoreAPI.SERVICES.getPolicy(mCspApiClient,applicationId);
    }

    @Override
    public void onClientIdReceived(ClientId id) {
        clientId = id;
        dispatchCacheData();
    }

    /**
     * Both readiness paths, connection success and client-id arrival, flush through here.
     */
    private void dispatchCacheData() {
        dispatchAllCacheEvents();
    }
}
