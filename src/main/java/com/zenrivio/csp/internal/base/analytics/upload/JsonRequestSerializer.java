/*
 * Converts an analytics upload payload between JSON text and fields. loadJSON parses an object
 * that holds a nested "header" object and an "event_list" array, putting the header values into
 * string fields and the events into a list of AnalyticsEvent. toJSON rebuilds the same two-part
 * shape from whatever the fields hold at that moment. The setters let a payload be built without
 * parsing. Both directions share the same mutable fields, so a later loadJSON overwrites values
 * set earlier.
 */
package com.zenrivio.csp.internal.base.analytics.upload;

import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.serializer.CspJsonSerializer;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonRequestSerializer {

    private static final String TAG = "JsonRequestSerializer";

    /**
     * Key names shared by loadJSON and toJSON; all but header and event_list live inside the
     * nested header object, and JSON_EVENT_UPLOADTIME is written by toJSON but never read by
     * loadJSON.
     */
    private static final String JSON_HW_ID = "hw_id";
    private static final String JSON_SW_ID = "sw_id";
    private static final String JSON_COLLECTION_LOG_SIZE = "collection_log_size";
    private static final String JSON_CULTURE = "culture";
    private static final String JSON_EVENT_LIST = "event_list";
    private static final String JSON_DEVICE_OS = "device_os";
    private static final String JSON_EVENT_LOG_SIZE = "event_log_size";
    private static final String JSON_DEVICE_TYPE = "device_type";
    private static final String JSON_TIMESTAMP = "timestamp";
    private static final String JSON_POLICY_ID = "policy_id";
    private static final String JSON_CLIENT_ID = "clientid";
    private static final String JSON_APP_ID = "app_id";
    private static final String JSON_AFF_ID = "affid";
    private static final String JSON_HEADER = "header";
    private static final String JSON_INITIATOR = "initiator";
    private static final String JSON_EVENT_UPLOADTIME = "csp_evtupl_time";

    /**
     * Gives a fresh serializer on each call; loadJSON takes two of them, one for the outer payload
     * and one for the header text.
     */
    public CspJsonSerializer getCspJsonSerializer(){
        return new CspJsonSerializer();
    }

    /**
     * toJSON calls this twice, once for the outer object and once for the header, so each call
     * must return a new object.
     */
    public JSONObject getJsonObject(){
        return new JSONObject();
    }

    public JsonRequestSerializer() {

    }

    /**
     * Parsing runs in two passes: the outer text is loaded, the "header" value is read back out as
     * a string, and a second serializer loads that string to read each header field. Returns false
     * if any step throws, true otherwise, including when the event list is missing.
     */
    public boolean loadJSON(String jsonString) {
        boolean result = true;
        CspJsonSerializer jsonSerializer = getCspJsonSerializer();
        try {
            jsonSerializer.loadJSON(jsonString, false);
            this.headerJSON =  jsonSerializer.extractStringFromJSON(JSON_HEADER);
            CspJsonSerializer headerSerializer = getCspJsonSerializer();
            headerSerializer.loadJSON(headerJSON, false);
            clientId = headerSerializer.extractStringFromJSON(JSON_CLIENT_ID);
            collectionLogSize = headerSerializer.extractStringFromJSON(JSON_COLLECTION_LOG_SIZE);
            policyId = headerSerializer.extractStringFromJSON(JSON_POLICY_ID);
            timestamp = headerSerializer.extractStringFromJSON(JSON_TIMESTAMP);
            deviceType = headerSerializer.extractStringFromJSON(JSON_DEVICE_TYPE);
            eventLogSize = headerSerializer.extractStringFromJSON(JSON_EVENT_LOG_SIZE);
            deviceOs = headerSerializer.extractStringFromJSON(JSON_DEVICE_OS);
            appId = headerSerializer.extractStringFromJSON(JSON_APP_ID);
            affId = headerSerializer.extractStringFromJSON(JSON_AFF_ID);
            culture = headerSerializer.extractStringFromJSON(JSON_CULTURE);
            hwId = headerSerializer.extractStringFromJSON(JSON_HW_ID);
            swId = headerSerializer.extractStringFromJSON(JSON_SW_ID);
            // The upload time is not taken from the input; it is stamped with the device's local
            // time when loading, so loading the same text twice gives different values.
            eventUploadTime = String.valueOf(DeviceUtils.getLocalTime());
            initiator = headerSerializer.extractStringFromJSON(JSON_INITIATOR);
            //Add Analytics Events to List
            String eventListArrayString = jsonSerializer.extractStringFromJSON(JSON_EVENT_LIST);
            // The list is replaced before any event is read, so events added earlier by
            // setAnalyticsEvent are dropped. A missing or empty event_list leaves an empty list
            // rather than null.
            analyticsEvents = new ArrayList<AnalyticsEvent>();
            if(eventListArrayString != null && !eventListArrayString.isEmpty()){
                ArrayList<String> eventArray = jsonSerializer.loadJSONArray(eventListArrayString);
                if(eventArray != null) {
                    for (String eventJson : eventArray) {
                        AnalyticsEvent analyticsEvent = getAnalyticEventnew();
                        // An event whose text fails to load is skipped without any error, so the
                        // list can hold fewer entries than the array.
                        if (analyticsEvent.loadJsonEvent(eventJson, false)) {
                            analyticsEvents.add(analyticsEvent);
                        }
                    }
                }
            }
        }
        catch (Exception e){
            // Fields assigned before the exception keep their new values, so a failed load can
            // leave a mix of old and new state.
            Tracer.e(TAG, "Exception in load :"+e.getMessage());
            result = false;
        }
        return result;
    }

    //Getters
    public String getClientId() {
        return clientId;
    }
    public String getCollectionLogSize() {
        return collectionLogSize;
    }
    public String getInitiator() {
        return initiator;
    }
    public String getPolicyId() {
        return policyId;
    }
    public String getTimestamp() {
        return timestamp;
    }
    public String getDeviceType() {
        return deviceType;
    }
    public String getEventLogSize() {
        return eventLogSize;
    }
    public String getDeviceOs() {
        return deviceOs;
    }
    public String getAppId() {
        return appId;
    }
    public String getAffId() {
        return affId;
    }
    public String getCulture() {
        return culture;
    }
    public String getHwId() {
        return hwId;
    }
    public String getSwId() {
        return swId;
    }
    public String getEventUploadTime() {
        return eventUploadTime;
    }
    /**
     * Returns the internal list itself; it is null if neither loadJSON nor an event setter has
     * run.
     */
    public ArrayList<AnalyticsEvent> getAnalyticsEvents() {
        return analyticsEvents;
    }

    public void setClientId(String clientId){
        this.clientId = clientId;
    }
    public void setCollectionLogSize(String collectionLogSize){
        this.collectionLogSize = collectionLogSize;
    }
    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }
    public void setPolicyId(String policyId){
        this.policyId = policyId;
    }
    public void setTimestamp(String timestamp){
        this.timestamp = timestamp;
    }
    public void setDeviceType(String deviceType){
        this.deviceType = deviceType;
    }
    public void setEventLogSize(String eventLogSize){
        this.eventLogSize = eventLogSize;
    }
    public void setDeviceOs(String deviceOs){
        this.deviceOs = deviceOs;
    }
    public void setAppId(String appId){
        this.appId = appId;
    }
    public void setAffId(String affId){
        this.affId = affId;
    }
    public void setCulture(String culture){
        this.culture = culture;
    }
    public void setHwId(String hwId) {
        this.hwId = hwId;
    }
    public void setSwId(String swId) {
        this.swId = swId;
    }
    public void setEventUploadTime(String eventUploadTime) {
        this.eventUploadTime = eventUploadTime;
    }
    /**
     * Appends rather than replaces: the list is created on first use, and a null event is ignored.
     */
    public void setAnalyticsEvent(AnalyticsEvent analyticsEvent) {
        if(analyticsEvents == null){
            analyticsEvents = new ArrayList<AnalyticsEvent>();
        }
        if(analyticsEvent != null) {
            this.analyticsEvents.add(analyticsEvent);
        }
    }
    /**
     * Stores the given reference as is, so later changes the caller makes to that list show up
     * here. Null is accepted; toJSON then writes an empty event_list.
     */
    public void setAnalyticsEvents(ArrayList<AnalyticsEvent> analyticsEvents) {
        this.analyticsEvents = analyticsEvents;
    }

    /**
     * Returns null if org.json throws while building. A field that is still null is left out of
     * the header, since org.json drops a key whose value is null.
     */
    public JSONObject toJSON() {
        try {
            JSONObject jsonObject = getJsonObject();
            JSONObject header = getJsonObject();

            header.put(JSON_CLIENT_ID, clientId);
            header.put(JSON_COLLECTION_LOG_SIZE, collectionLogSize);
            header.put(JSON_POLICY_ID, policyId);
            header.put(JSON_TIMESTAMP, timestamp);
            header.put(JSON_DEVICE_TYPE, deviceType);
            header.put(JSON_EVENT_LOG_SIZE, eventLogSize);
            header.put(JSON_DEVICE_OS, deviceOs);
            header.put(JSON_APP_ID, appId);
            header.put(JSON_AFF_ID, affId);
            header.put(JSON_CULTURE, culture);
            header.put(JSON_HW_ID, hwId);
            header.put(JSON_SW_ID, swId);
            header.put(JSON_EVENT_UPLOADTIME, eventUploadTime);
            header.put(JSON_INITIATOR, initiator);

            jsonObject.put(JSON_HEADER, header);

            //Add Analytics Events
            JSONArray jsonArray = new JSONArray();
            // A null list still produces an "event_list" key that holds an empty array.
            if(analyticsEvents != null) {
                for (AnalyticsEvent analyticsEvent : analyticsEvents) {
                    JSONObject jsonEvent = analyticsEvent.serializeToJsonObject(false);
                    jsonArray.put(jsonEvent);
                }
            }
            jsonObject.put(JSON_EVENT_LIST, jsonArray);
            return jsonObject;
        }
        catch (JSONException e){
            return null;
        }
    }

    /**
     * Used once per array entry in loadJSON, so each parsed event gets its own object.
     */
    public  AnalyticsEvent getAnalyticEventnew() {
        return new AnalyticsEvent();
    }
    private String clientId;
    private String collectionLogSize;
    private String initiator;
    private String policyId;
    private String swId;
    private String hwId;
    private String timestamp;
    private String deviceType;
    private String eventLogSize;
    private String deviceOs;
    private String appId;
    private String affId;
    private String culture;
    /**
     * Raw header text from the last loadJSON; only that method sets it, and nothing else here
     * reads it.
     */
    private String headerJSON;
    private String eventUploadTime;
    private ArrayList<AnalyticsEvent> analyticsEvents;
}
