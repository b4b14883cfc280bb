/*
 * Forwards analytics events and user attributes from the telemetry pipeline to a messaging SDK,
 * converting string values to typed objects on the way. The constructor obtains the messaging
 * service, builds a table of key mappings (a default Event_Time entry plus any "keyMap"
 * configuration entries) and then registers for a client id. Events reach post, which picks an
 * event name from the payload's unique id value and passes typed data to trackEvent. User
 * attributes go through userAttribute, which splits the payload by configured scope into account
 * context, device context and the remaining user attributes. When a client id arrives, a
 * User_Attribute event carrying it as Device_Id is sent.
 */
package com.elmetor.analytics.plugin.messagingsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elmetor.analytics.clientid.ClientId;
import com.elmetor.analytics.clientid.ClientIdListener;
import com.elmetor.analytics.clientid.ClientIdManager;
import com.elmetor.analytics.clientid.ClientIdProvider;
import com.elmetor.analytics.framework.Analytics;
import com.elmetor.analytics.framework.broadcast.ITrackingItem;
import com.elmetor.analytics.framework.config.Configuration;
import com.elmetor.analytics.framework.exception.InitializationException;
import com.elmetor.analytics.framework.hashing.HashingManager;
import com.elmetor.analytics.framework.sink.TelemetrySink;
import com.zenrivio.bp.messaging.MessagingInitializer;
import com.zenrivio.bp.messaging.exception.TrackException;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class provide the basic implementation of sink for Messaging SDK.
 */
public class MessagingSDKSinkPlugin extends TelemetrySink implements ClientIdListener {

    private static final String TAG = MessagingSDKSinkPlugin.class.getSimpleName();
    private static final String SCOPE_ACCOUNT = "account";
    private static final String SCOPE_DEVICE = "device";
    private ClientIdManager clientIDManager;
    private ClientId clientId;
    /**
     * Keyed by sink key (the underscore form of an attribute name), so lookups must use payload
     * keys after dot and space replacement; a later entry with the same sink key replaces an
     * earlier one.
     */
    private Map<String, ConfigurationKeyMap> configurationKeys = new HashMap<String, ConfigurationKeyMap>();
    private HashingManager hashingManager;
    private MessagingInitializer messagingServices;

    public MessagingSDKSinkPlugin(Context context, Configuration options)
            throws InitializationException {
        // The steps below run in order: messaging first, so later sends have a service; common
        // keys before configured ones, so a configured Event_Time entry overrides the default;
        // client id registration last, so a callback finds the key table filled.
        super(context, options);
        hashingManager = Analytics.getInstance().getHashingManager();
        try {
            initializeMessaging();
        } catch (Exception e) {
            // Any failure while getting the messaging service is rethrown as
            // InitializationException carrying the original message.
            throw new InitializationException(e.getMessage());
        }
        /* Initialize common config keys and attribute keys for
          messaging sink */
        Map<String, ConfigurationKeyMap> plugInParams
                = initializeCommonConfigurationKeys();
        /* Initialize configured keys and attribute from common configuration
           and configurations
         */
        List<Configuration> keyMapConfigurations
                = mConfiguration.getConfigurationList("keyMap");
        initializeConfigurationKeys(keyMapConfigurations,
                plugInParams);
        /* Initialize clientID manager and register this sink to listen for
        *  the client id
        * */
        initializeClientID();
    }

    /**
     * Builds a two-entry map of the current client id and the User_Attribute type, hashing it when
     * analytics hashing is on, and hands it to the inherited send as a tracking item.
     */
    private void logInitializeUserAttribute() {
        Map<String, String> userAttributeMap = new HashMap<String, String>();
        userAttributeMap.put("Device_Id", getClientId());
        userAttributeMap.put("Event.Type", "User_Attribute");
        if (Analytics.getInstance().isHashingEnabled()) {
            if (hashingManager != null) {
                userAttributeMap = hashingManager.hashAttributes(userAttributeMap,
                        false);
            }
        }
        // A separate final reference is needed because the anonymous ITrackingItem can only
        // capture effectively final locals, and userAttributeMap may be reassigned by hashing.
        final Map<String, String> finalUserAttributeMap = userAttributeMap;
        this.send(new ITrackingItem() {
            @Override
            public Map<String, String> getData() {
                return finalUserAttributeMap;
            }
        });

    }

    private void initializeClientID() {
        clientIDManager = new ClientIdProvider(mContext);
        clientIDManager.registerListener(this);
    }

    /**
     * Returns null until onClientIdReceived has stored an id.
     */
    private String getClientId() {
        if (clientId != null)
            return clientId.getValue();
        return null;
    }

    /**
     * Copies the defaults first, then adds one entry per keyMap configuration, keyed by its
     * sinkKey; a null list leaves only the defaults.
     */
    private void initializeConfigurationKeys(
            List<Configuration> keyMapConfigurations,
            Map<String, ConfigurationKeyMap> plugInParams) {
        if (plugInParams != null) {
            configurationKeys.putAll(plugInParams);
        }
        if (keyMapConfigurations != null) {
            for (Configuration map : keyMapConfigurations) {
                String scope = map.getString("scope");
                ConfigurationKeyMap configurationKeyMap = new ConfigurationKeyMap();
                configurationKeyMap.setScope(scope);
                configurationKeyMap.setAttributeKey(map.getString("attributeKey"));
                configurationKeyMap.setSinkKey(map.getString("sinkKey"));
                configurationKeyMap.setDataType(map.getString("dataType"));
                configurationKeys.put(configurationKeyMap.getSinkKey(),
                        configurationKeyMap);
            }
        }
    }

    /**
     * Supplies the single built-in mapping, which marks Event_Time as a date so its
     * epoch-millisecond string becomes a Date in castDataObjects.
     */
    private Map<String, ConfigurationKeyMap> initializeCommonConfigurationKeys() {
        Map<String, ConfigurationKeyMap> commonConfigurations = new HashMap<String,
                ConfigurationKeyMap>();
        ConfigurationKeyMap configurationKeyMap = new ConfigurationKeyMap();
        configurationKeyMap.setAttributeKey("Event.Time");
        configurationKeyMap.setSinkKey("Event_Time");
        configurationKeyMap.setDataType(DataTypes.DATE.value);
        commonConfigurations.put("Event_Time", configurationKeyMap);
        return commonConfigurations;
    }

    private long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Post the telemetry. Plugin currently don't do any caching
     */
    @Override
    protected boolean post(Map<String, String> payload) {
        try {
            // A null or empty payload skips sending and returns false.
            if (payload != null && payload.size() > 0) {
                /* getting the key and attribute key for unique id from configuration and from default
                   and then check presence in the payload.
                   and logEvent with unique Id. */
                String uniqueID = getKeyMap().get("Event.UniqueId");
                if (TextUtils.isEmpty(uniqueID))
                    uniqueID = transformDotToUnderScore("Event.UniqueId");

                if (!TextUtils.isEmpty(uniqueID)) {
                    String value = payload.get(uniqueID);
                    // The unique id's value becomes the event name passed to trackEvent; without a
                    // value the literal No_Unique_ID is used and the call still reports success.
                    if (!TextUtils.isEmpty(value)) {
                        logEvent(value, payload);
                        return true;
                    } else {
                        logEvent("No_Unique_ID", payload);
                        return true;
                    }

                } else {
                    logEvent("No_Unique_ID", payload);
                    return true;
                }

            }
        } catch (TrackException e) {
            if (Analytics.getInstance().isLoggingEnabled()) {
                Log.e(TAG, e.getMessage());
            }
        }
        return false;
    }

    /**
     * Log the event using MessagingService
     */
    protected void logEvent(String key, Map<String, String> payload) throws TrackException {
        if (Analytics.getInstance().isLoggingEnabled()) {
            Log.d(TAG, "after::" + (new JSONObject(payload)).toString());
        }
        // Values are cast per the key table before handing off; the payload itself stays
        // string-valued.
        Map<String, Object> customData = castDataObjects(payload);
        messagingServices.trackEvent(key, 0d, customData);
    }

    /**
     * With an empty key table every value is copied unchanged; otherwise each entry goes through
     * getCastedObject, which leaves unmapped keys as strings.
     */
    private Map<String, Object> castDataObjects(Map<String, String> payload) {
        Map<String, Object> customData = new HashMap<String, Object>();
        if (configurationKeys == null || configurationKeys.size() <= 0) {
            customData.putAll(payload);
            return customData;
        }
        if (payload != null) {
            for (Map.Entry<String, String> attributeEntry : payload.entrySet()) {
                Object customObject = getCastedObject(attributeEntry);
                customData.put(attributeEntry.getKey(), customObject);
            }
        }
        return customData;
    }

    /**
     * Chooses a conversion by the data type recorded for this key; keys without an entry or
     * without a type, and types not listed in the switch, fall through to the raw string.
     */
    private Object getCastedObject(Map.Entry<String, String> entry) {
        if (entry != null) {
            String key = entry.getKey();
            ConfigurationKeyMap map = configurationKeys.get(key);
            if (map != null && map.getDataType() != null) {
                switch (map.getDataType()) {
                    case INTEGER:
                        return getIntegerObject(entry.getValue());
                    case LONG:
                        return getLongObject(entry.getValue());
                    case STRING:
                        return entry.getValue();
                    case DOUBLE:
                        return getDoubleObject(entry.getValue());
                    case FLOAT:
                        return getFloatObject(entry.getValue());
                    case DATE:
                        return getDateObject(entry.getValue());
                    case BOOLEAN:
                        return getBooleanObject(entry.getValue());
                }
            }
            return entry.getValue();
        }
        return null;
    }

    /**
     * Parse failures keep the original string, so a bad value is still delivered rather than
     * dropped.
     */
    private Object getLongObject(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            if (Analytics.getInstance().isLoggingEnabled()) {
                Log.e(TAG, e.getMessage());
            }
        }
        return value;
    }

    /**
     * Treats the value as epoch milliseconds: "1000" becomes a Date one second after the epoch,
     * while "abc" fails to parse and is returned as the string.
     */
    private Object getDateObject(String value) {
        try {
            long time = Long.parseLong(value);
            Date date = new Date(time);
            return date;
        } catch (Exception e) {
            if (Analytics.getInstance().isLoggingEnabled()) {
                Log.e(TAG, e.getMessage());
            }
        }
        return value;
    }

    private Object getBooleanObject(String value) {

        try {
            // Boolean.parseBoolean does not throw; "TRUE" gives true and any other text such as
            // "yes" gives false, so the string fallback is not reached.
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            if (Analytics.getInstance().isLoggingEnabled()) {
                Log.e(TAG, e.getMessage());
            }
        }
        return value;
    }

    private Object getFloatObject(String value) {
        try {
            // "1.5" becomes the Float 1.5; "1,5" throws and is returned unchanged as a string.
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            if (Analytics.getInstance().isLoggingEnabled()) {
                Log.e(TAG, e.getMessage());
            }
        }
        return value;
    }

    private Object getDoubleObject(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            if (Analytics.getInstance().isLoggingEnabled()) {
                Log.e(TAG, e.getMessage());
            }
        }
        return value;
    }

    /**
     * "42" becomes the Integer 42, but "3000000000" exceeds the int range, throws, and stays a
     * string; a LONG mapping would parse it.
     */
    private Object getIntegerObject(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            if (Analytics.getInstance().isLoggingEnabled()) {
                Log.e(TAG, e.getMessage());
            }
        }
        return value;
    }

    @Override
    protected Map<String, String> addDefaultAttributes(Map<String, String> event) {
        return super.addDefaultAttributes(event);
    }

    /**
     * The base transform runs first, then every key has dots and whitespace replaced, so a key
     * such as Event.Time becomes Event_Time and matches the sink keys in the key table.
     */
    @Override
    protected Map<String, String> transform(Map<String, String> event) {
        //first call super transform, and then do the key transformation.
        Map<String, String> transformedEvent = super.transform(event);
        return transformDotAndUnderScore(transformedEvent);
    }

    /**
     * Builds a new map rather than editing the input; null or empty input is returned as is. Two
     * keys that differ only by dot versus underscore, such as "a.b" and "a_b", collapse to one
     * entry and one value is lost.
     */
    private Map<String, String> transformDotAndUnderScore(Map<String, String> event) {
        if (event != null && event.size() != 0) {

            Map<String, String> transformedEvent = new HashMap<String, String>();
            for (Map.Entry<String, String> originalEvent : event.entrySet()) {
                transformedEvent.put(
                        transformDotToUnderScore(originalEvent.getKey()),
                        (String) originalEvent.getValue());
            }
            return transformedEvent;
        }
        return event;
    }

    private String transformDotToUnderScore(String value) {
        // Replaces each dot and whitespace character: "User Name.First" becomes "User_Name_First".
        return value.replaceAll("[\\s.]", "_");
    }

    /**
     * Moves entries whose configured scope equals the given scope, ignoring case, out of payload
     * into a new map; the caller's map loses those entries. Keys with no configured scope, like
     * the default Event_Time, stay behind. Returns null when the table is empty or payload is
     * null.
     */
    private Map<String, String> filterAttribute(Map<String, String> payload,
                                                String scope) {
        if (!(configurationKeys.size() <= 0) && payload != null) {
            Map<String, String> filteredPayload = new HashMap<String, String>();
            Iterator<Map.Entry<String, String>> iterator = payload.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                if (configurationKeys.containsKey(key)) {
                    ConfigurationKeyMap configurationKeyMap = configurationKeys
                            .get(key);
                    if (scope.equalsIgnoreCase(configurationKeyMap.getScope())) {
                        filteredPayload.put(key, entry.getValue());
                        iterator.remove();
                    }
                }
            }
            return filteredPayload;
        }
        return null;
    }

    /**
     * This sink has no default key map.
     */
    @Override
    protected Map<String, String> defaultKeyMap() {
        return new HashMap<String, String>();
    }

    /**
     * Log user_attribute event. Need to implement this method to log User_Attribute event.
     */
    @Override
    public boolean userAttribute(Map<String, String> payload) {
        // A null or empty payload sends nothing and returns false.
        if (payload == null)
            return false;
        if (payload.size() > 0) {
            Map<String, String> deviceID = new HashMap<String, String>();
            String clientIdValue = getClientId();
            // Device_Id is added only once a client id is known; it is hashed first when hashing
            // is on, then run through the underscore rewrite and the base transform, the reverse
            // of the order used in transform.
            if (!TextUtils.isEmpty(clientIdValue)) {
                deviceID.put("Device_Id", clientIdValue);
                if (Analytics.getInstance().isHashingEnabled()) {
                    if (hashingManager != null) {
                        deviceID = hashingManager.hashAttributes(deviceID, false);
                    }
                }
                deviceID = transformDotAndUnderScore(deviceID);
                deviceID = super.transform(deviceID);
            }

            // The payload is added after Device_Id, so a payload Device_Id overrides the client
            // id; payload keys are not rewritten and must already be in sink-key form to match
            // scopes.
            deviceID.putAll(payload);
            // Account filtering runs before device filtering and each removes its matches, so what
            // reaches logUserAttribute is only unscoped keys. Example: Plan (account), Model
            // (device) and Age (no scope) send Plan to account context, Model to device context
            // and Age plus Device_Id as user attributes.
            Map<String, String> accountContext = filterAttribute(deviceID,
                    SCOPE_ACCOUNT);
            logAccountContext(accountContext);
            Map<String, String> deviceContext = filterAttribute(deviceID,
                    SCOPE_DEVICE);
            logDeviceContext(deviceContext);
            logUserAttribute(deviceID);
            return true;
        }
        return false;
    }

    /**
     * An empty or null context only produces a debug log; the messaging call is also skipped when
     * the service is absent.
     */
    private void logDeviceContext(Map<String, String> deviceContext) {
        if (deviceContext != null && deviceContext.size() > 0) {
            if (Analytics.getInstance().isLoggingEnabled()) {
                Log.d(TAG,
                        "after device context::"
                                + (new JSONObject(deviceContext)).toString());
            }
            Map<String, Object> customData = castDataObjects(deviceContext);
            if (messagingServices != null) {
                messagingServices.setDeviceContext(customData);
            }
        } else {
            if (Analytics.getInstance().isLoggingEnabled()) {
                Log.d(TAG, "after device context is null or empty");
            }
        }

    }

    /**
     * Same handling as the device context but passed to setAccountContext.
     */
    private void logAccountContext(Map<String, String> accountContext) {

        if (accountContext != null && accountContext.size() > 0) {
            if (Analytics.getInstance().isLoggingEnabled()) {
                Log.d(TAG,
                        "after account context::"
                                + (new JSONObject(accountContext)).toString());
            }
            Map<String, Object> customData = castDataObjects(accountContext);
            if (messagingServices != null) {
                messagingServices.setAccountContext(customData);
            }
        } else {
            if (Analytics.getInstance().isLoggingEnabled()) {
                Log.d(TAG, "after account context is null or empty");
            }
        }
    }

    /**
     * Receives whatever remains after scoped entries were removed, including Device_Id when a
     * client id was known.
     */
    private void logUserAttribute(Map<String, String> payload) {

        if (payload != null && payload.size() > 0) {
            if (Analytics.getInstance().isLoggingEnabled()) {
                Log.d(TAG,
                        "after userAttribute::"
                                + (new JSONObject(payload)).toString());
            }
            Map<String, Object> customData = castDataObjects(payload);
            if (messagingServices != null) {
                messagingServices.setUserAttributes(customData);
            }
        } else {
            if (Analytics.getInstance().isLoggingEnabled()) {
                Log.d(TAG, "after userAttribute is null or empty");
            }
        }
    }

    /**
     * Initialize the messaging services, enabling their logging when analytics logging is on.
     *
     * @throws InitializationException if the messaging services cannot be obtained
     */
    private void initializeMessaging() throws InitializationException {
        // Logging is switched on before getInstance so the service's own startup can already be
        // logged.
        if (Analytics.getInstance().isLoggingEnabled()) {
            MessagingInitializer.setLoggingEnabled(mContext, true);
        }
        try {
            messagingServices = MessagingInitializer.getInstance(mContext);
        } catch (Exception e) {
            throw new InitializationException(e.getMessage(), e);
        }
    }

    @Override
    public void onClientIdReceived(ClientId clientId) {
        // The id is stored before sending so getClientId inside logInitializeUserAttribute returns
        // it; each callback sends another User_Attribute event.
        this.clientId = clientId;
        logInitializeUserAttribute();
    }

    @Override
    protected void initializeOptions(Configuration options)
          throws InitializationException {
    }
}
