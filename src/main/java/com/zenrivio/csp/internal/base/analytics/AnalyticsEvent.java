/*
 * Holds one analytics event as a map of header strings and a map of data strings, plus an optional
 * raw payload, a row id, an internal flag and the pipes already applied. loadJsonEvent reads
 * headers from either an "event" object or the top-level object, moves the nested "event_data"
 * value into the data map, and lowercases the application id, event type and source id.
 * serializeToJsonObject rebuilds the shape {"event": {headers..., "event_data": {data...}}}. The
 * format decides how getSize and getComponent behave.
 */
package com.zenrivio.csp.internal.base.analytics;

import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.serializer.CspJsonSerializer;
import com.zenrivio.csp.internal.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent {

    private static final String TAG = AnalyticsEvent.class.getSimpleName();

    private static final String JSON_KEY_EVENT_HEADER_DATA = "event";
    private static final String JSON_KEY_EVENT_DATA = "event_data";

    HashMap<String, String> eventHeaders;
    HashMap<String, String> eventData;
    /**
     * A pipe missing from this map counts as not applied.
     */
    HashMap<AnalyticsPipe, Boolean> filtersApplied;
    EventFormat eventFormat;
    boolean isInternalEvent;
    String rawData;
    String rowId;

    public AnalyticsEvent() {
        this(EventFormat.unknown,false);
    }

    public AnalyticsEvent(EventFormat format, boolean isInternal) {
        eventFormat = format;
        isInternalEvent = isInternal;
        filtersApplied = new HashMap<>();
    }

    /**
     * When loadData is true, headers come from the "event" object; otherwise the whole top-level
     * object is used as headers.
     */
    private boolean loadFromJson(String json, boolean loadData) {
        CspJsonSerializer serializer = getCspJsonSerializer();

        try {
            /* Load header data */
            serializer.loadJSON(json,false);

            if(loadData) {
                eventHeaders = serializer.extractHashmapFromJSON(JSON_KEY_EVENT_HEADER_DATA, true, true);
            } else {
                eventHeaders = serializer.extractHashmapFromJSON(true);
            }

            // The "event_data" entry is removed from the headers so it is stored only in
            // eventData. When it is absent, eventData keeps its previous value.
            String dataHeader = eventHeaders.remove(JSON_KEY_EVENT_DATA);

            if (dataHeader != null) {
                serializer.loadJSON(dataHeader, false);
                eventData = serializer.extractHashmapFromJSON(false);
            }

            return true;
        }catch (Exception e) {
            Tracer.e(TAG, "Exception in loadFromJson :" + e.getMessage());
            return false;
        }
    }

    public void applyPipe(AnalyticsPipe pipe) {
        filtersApplied.put(pipe, true);
    }

    public boolean containsEventData(String key) {
        return ((eventData != null) && eventData.containsKey(key));
    }

    public boolean containsEventHeader(String key) {
        return ((eventHeaders != null) && eventHeaders.containsKey(key));
    }

    public String getApplicationId() {
        return getEventHeader("applicationid");
    }

    /**
     * The header wins. The data map is searched only for json-format events; either value is
     * lowercased, and an empty value gives null.
     */
    public String getComponent() {
        String component = getEventHeader("component");

        if ((component != null) && !component.isEmpty())
            return component.toLowerCase();
        else if(eventFormat == EventFormat.json) {
            component = getEventData("component");

            return ((component != null) && !component.isEmpty()) ?
                    component.toLowerCase() : null;
        } else {
            return null;
        }
    }

    public CspJsonSerializer getCspJsonSerializer() {
        return new CspJsonSerializer();
    }

    public String getEventData(String key) {
        return ((eventData != null) && eventData.containsKey(key)) ? eventData.get(key) : null;
    }

    public HashMap<String, String> getEventData() {
        return eventData;
    }

    public EventFormat getEventFormat() {
        return eventFormat;
    }

    public String getEventHeader(String key) {
        return ((eventHeaders != null) && eventHeaders.containsKey(key)) ? eventHeaders.get(key) : null;
    }

    public HashMap<String, String> getEventHeaders() {
        return eventHeaders;
    }

    public String getEventType() {
        return getEventHeader("eventtype");
    }

    public JSONObject getJsonObject() {
        return new JSONObject();
    }

    public String getRawData() {
        return rawData;
    }

    public String getRowId() {
        return rowId;
    }

    /**
     * Raw events count only the raw payload's length, 0 when it is null; other formats add up
     * StringUtils.mapDataSize of both maps.
     */
    public long getSize() {
        return (eventFormat == EventFormat.raw) ?
                (rawData != null) ? rawData.length() : 0 :
                StringUtils.mapDataSize(eventHeaders) + StringUtils.mapDataSize(eventData);
    }

    public String getSourceId() {
        return getEventHeader("sourceid");
    }

    public String getTimeStamp() {
        return getEventHeader("timestamp");
    }

    public boolean isInternalEvent() {
        return isInternalEvent;
    }

    public boolean isPipeApplied(AnalyticsPipe pipe) {
        return (filtersApplied.containsKey(pipe)) ? filtersApplied.get(pipe) : false;
    }

    /**
     * extractDataHeader picks between the "event" object and the top-level object, as in
     * loadFromJson. Only the three listed header values are lowercased; the rest are left as read.
     */
    public boolean loadJsonEvent(String json, boolean extractDataHeader) {
        if(!loadFromJson(json, extractDataHeader))
            return false;

        ArrayList<String> list = new ArrayList<>();
        list.add("applicationid");
        list.add("eventtype");
        list.add("sourceid");

        for (String key : list) {
            if (eventHeaders.containsKey(key)) {
                String value = eventHeaders.get(key);

                if(value != null)
                    eventHeaders.put(key, value.toLowerCase());
            }
        }

        return true;
    }

    /**
     * The raw payload is stored even when it is invalid, but the method then returns false.
     */
    public boolean loadRawEvent(String event, String rawData) {
        if (!loadJsonEvent(event, true))
            return false;

        this.rawData = rawData;

        return StringUtils.isValidString(rawData);
    }

    public String serializeToJsonEvent(boolean includeDataSection) {
        return serializeToJsonObject(includeDataSection).toString();
    }

    /**
     * Data is nested under "event_data" inside the header object. Headers are written afterwards,
     * so a header named "event_data" would replace the data object. With includeDataSection false,
     * only the inner header object is returned.
     */
    public JSONObject serializeToJsonObject(boolean includeDataSection) {
        JSONObject eventJson = getJsonObject();

        try {
            JSONObject eventHeaderJson = getJsonObject();

            if(eventData != null) {
                JSONObject eventDataJson = getJsonObject();

                for(String key : eventData.keySet()) {
                    eventDataJson.put(key, eventData.get(key));
                }

                eventHeaderJson.put(JSON_KEY_EVENT_DATA, eventDataJson);
            }

            if(eventHeaders != null) {
                for (String key : eventHeaders.keySet()) {
                    eventHeaderJson.put(key, eventHeaders.get(key));
                }
            }

            eventJson.put(JSON_KEY_EVENT_HEADER_DATA, eventHeaderJson);

            return (includeDataSection) ? eventJson :
                    eventJson.getJSONObject(JSON_KEY_EVENT_HEADER_DATA);
        } catch (JSONException e) {
            Tracer.e(TAG, "Exception in toJSON " + e.getMessage());
        }

        // Reached only after a JSONException, returning the wrapper with whatever was added before
        // it.
        return eventJson;
    }

    /**
     * Returns the stored raw payload, which may be null; the JSON string is built only for the
     * null check.
     */
    public String serializeToRawEvent() {
        String event = serializeToJsonEvent(false);

        if (event != null)
            return rawData;

        return null;
    }

    public void setEventData(HashMap<String, String> eventData) {
        this.eventData = eventData;
    }

    /**
     * With keepExisting, an existing key is left alone even if its value is null. A null or empty
     * key is ignored, and the map is created on first use.
     */
    public void setEventData(String key, String value, boolean keepExisting) {
        if((key != null) && !key.isEmpty()) {
            if (!keepExisting || !containsEventData(key)) {
                if (eventData == null)
                    eventData = new HashMap<>();

                eventData.put(key, value);
            }
        }
    }

    public void setEventFormat(EventFormat format) {
        eventFormat = format;
    }

    /**
     * Same rules as setEventData, applied to the header map.
     */
    public void setEventHeader(String key, String value, boolean keepExisting) {
        if((key != null) && !key.isEmpty()) {
            if (!keepExisting || !containsEventHeader(key)) {
                if (eventHeaders == null)
                    eventHeaders = new HashMap<>();

                eventHeaders.put(key, value);
            }
        }
    }

    public void setEventHeaders(HashMap<String, String> eventHeaders) {
        this.eventHeaders = eventHeaders;
    }

    public void setInternalEvent(boolean internalEvent) {
        isInternalEvent = internalEvent;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }
}
