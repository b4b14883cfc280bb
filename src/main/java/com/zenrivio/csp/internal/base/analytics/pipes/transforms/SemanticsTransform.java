/*
 * Prepares an analytics event for upload: it stamps fixed SDK headers, drops any header not on a
 * fixed lowercase allow-list and, for JSON events only, trims event data to the keys allowed for
 * the event's type. applyTransform is the only method that changes the event. It calls
 * convertEventDataKeysToLower before filtering, so mixed-case data keys such as "Message" survive
 * the case-sensitive match in removeKeysIfNotInList. The class holds no state and ignores the
 * context and policy it is given. It reports that it can always transform and never blocks.
 */
package com.zenrivio.csp.internal.base.analytics.pipes.transforms;

import android.content.Context;

import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;
import com.zenrivio.csp.internal.base.analytics.AnalyticsPipe;
import com.zenrivio.csp.internal.base.analytics.EventFormat;
import com.zenrivio.csp.internal.base.analytics.EventPolicy;
import com.zenrivio.csp.internal.base.analytics.IAnalyticsPipe;
import com.zenrivio.csp.internal.base.utils.CoreUtils;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;
import com.zenrivio.csp.internal.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SemanticsTransform implements IAnalyticsPipe {

    private static final String TAG = "SemanticsTransform";

    public SemanticsTransform() {

    }

    /**
     * Rebuilds the data map so that any key whose lowercase form is in the full "*" list is stored
     * in lowercase, while every other key, including a null key, is kept as it was for the later
     * filter to judge. If two keys differ only in case, such as "Message" and "message", both land
     * on "message" and the value the HashMap iterates last wins.
     */
    private void convertEventDataKeysToLower(AnalyticsEvent eventToBeUpload) {
        ArrayList<String> validKeysFromServer = getValidDataKeys("*");

        Set<String> setOfValidKeys = new HashSet<>(validKeysFromServer);

        HashMap<String, String> finalEventData = new HashMap<>();

        if (eventToBeUpload.getEventData() == null) {
            return;
        }

        for (String key : eventToBeUpload.getEventData().keySet()) {
            String tempKey;

            if (key == null) {
                tempKey = key;
            } else {
                tempKey = key.toLowerCase();
            }

            if (setOfValidKeys.contains(tempKey)) {
                finalEventData.put(tempKey, eventToBeUpload.getEventData().get(key));
            } else {
                finalEventData.put(key, eventToBeUpload.getEventData().get(key));
            }
        }

        eventToBeUpload.setEventData(finalEventData);

    }

    /**
     * Returns the allowed data keys for an event type. "*" must match exactly and yields 32 keys,
     * which is the union of the 23 log-type keys and the 19 instrumentation keys (10 are shared).
     * The other types are matched after lowercasing, so "LOG" gets the log list. Any other type
     * gets an empty list, which removeKeysIfNotInList treats as keep-everything.
     */
    private ArrayList<String> getValidDataKeys(String eventType) {
        // Create an empty ArrayList
        ArrayList<String> validKeys = new ArrayList<String>();

        HashMap<String, String> logTypes = new HashMap<String, String>();
        logTypes.put("log", "log");
        logTypes.put("exception", "exception");
        logTypes.put("warning", "warning");
        logTypes.put("tracking", "tracking");

        HashMap<String, String> instruTypes = new HashMap<String, String>();
        instruTypes.put("instru", "instru");
        instruTypes.put("instrumentation", "instrumentation");

        if (eventType.equals("*")) {
            validKeys.add("datacenter");
            validKeys.add("machinename");
            validKeys.add("component");
            validKeys.add("methodname");
            validKeys.add("mintime");
            validKeys.add("maxtime");
            validKeys.add("avgtime");
            validKeys.add("percent50time");
            validKeys.add("percent80time");
            validKeys.add("percent95time");
            validKeys.add("callcount");
            validKeys.add("refreshtimerinterval");
            validKeys.add("vendorid");
            validKeys.add("additionalinfo");
            validKeys.add("appdomainname");
            validKeys.add("callduration");
            validKeys.add("callingapplication");
            validKeys.add("createdby");
            validKeys.add("errorid");
            validKeys.add("logreferenceid");
            validKeys.add("logtype");
            validKeys.add("message");
            validKeys.add("priority");
            validKeys.add("requestcontext");
            validKeys.add("responsecontext");
            validKeys.add("severity");
            validKeys.add("stacktrace");
            validKeys.add("statedata");
            validKeys.add("url");
            validKeys.add("epochtime");
            validKeys.add("applicationname");                    
            validKeys.add("averagerequestsize");

            return validKeys;
        }

        if (logTypes.containsKey(eventType.toLowerCase())) {
            validKeys.add("additionalinfo");
            validKeys.add("appdomainname");
            validKeys.add("callduration");
            validKeys.add("callingapplication");
            validKeys.add("component");
            validKeys.add("createdby");
            validKeys.add("datacenter");
            validKeys.add("errorid");
            validKeys.add("logreferenceid");
            validKeys.add("logtype");
            validKeys.add("machinename");
            validKeys.add("message");
            validKeys.add("methodname");
            validKeys.add("priority");
            validKeys.add("requestcontext");
            validKeys.add("responsecontext");
            validKeys.add("severity");
            validKeys.add("stacktrace");
            validKeys.add("statedata");
            validKeys.add("url");
            validKeys.add("vendorid");
            validKeys.add("epochtime");
            validKeys.add("applicationname");
            
            return validKeys;
        }

        // Both "instru" and "instrumentation" select this list, so renaming the eventtype header
        // in applyTransform does not change which data keys are kept.
        if (instruTypes.containsKey(eventType.toLowerCase())) {
            validKeys.add("additionalinfo");
            validKeys.add("datacenter");
            validKeys.add("machinename");
            validKeys.add("component");
            validKeys.add("methodname");
            validKeys.add("mintime");
            validKeys.add("maxtime");
            validKeys.add("avgtime");
            validKeys.add("percent50time");
            validKeys.add("percent80time");
            validKeys.add("percent95time");
            validKeys.add("callcount");
            validKeys.add("refreshtimerinterval");
            validKeys.add("errorid");
            validKeys.add("vendorid");
            validKeys.add("averagerequestsize");
            validKeys.add("message");
            validKeys.add("severity");
            validKeys.add("applicationname");


        }            

        return validKeys;
    }

    /**
     * Header keys are compared case-sensitively, so every entry is lowercased: "isHashed" becomes
     * "ishashed", and a header sent as "isHashed" is dropped. The list keeps the fieldnames,
     * rawversion and storage_code headers that RawTransform writes, but not its hw_id, sw_id or
     * clientid headers.
     */
    private ArrayList<String> getValidHeaderKeys() {
        ArrayList<String> validKeys = new ArrayList<String>();
        validKeys.add("applicationid".toLowerCase(Locale.ENGLISH));
        validKeys.add("eventtype".toLowerCase(Locale.ENGLISH));
        validKeys.add("timestamp".toLowerCase(Locale.ENGLISH));
        validKeys.add("sourceid".toLowerCase(Locale.ENGLISH));
        validKeys.add("emailid".toLowerCase(Locale.ENGLISH));
        validKeys.add("profileid".toLowerCase(Locale.ENGLISH));
        validKeys.add("userid".toLowerCase(Locale.ENGLISH));
        validKeys.add("profileuid".toLowerCase(Locale.ENGLISH));
        validKeys.add("groupid".toLowerCase(Locale.ENGLISH));
        validKeys.add("category".toLowerCase(Locale.ENGLISH));
        validKeys.add("processid".toLowerCase(Locale.ENGLISH));
        validKeys.add("eventid".toLowerCase(Locale.ENGLISH));
        validKeys.add("eventseverity".toLowerCase(Locale.ENGLISH));
        validKeys.add("eventsource".toLowerCase(Locale.ENGLISH));
        validKeys.add("csp_evtcr_time".toLowerCase(Locale.ENGLISH));
        validKeys.add("initiator".toLowerCase(Locale.ENGLISH));
        validKeys.add("channelid".toLowerCase(Locale.ENGLISH));
        validKeys.add("csp_version".toLowerCase(Locale.ENGLISH));
        validKeys.add("platform".toLowerCase(Locale.ENGLISH));
        validKeys.add("rawversion".toLowerCase(Locale.ENGLISH));
        validKeys.add("fieldnames".toLowerCase(Locale.ENGLISH));
        validKeys.add("storage_code".toLowerCase(Locale.ENGLISH));

        validKeys.add("isHashed".toLowerCase(Locale.ENGLISH));
        return validKeys;
    }

    /**
     * Copies into a new map only those entries of inputMap whose key is in validKeys; for example,
     * headers {eventtype, foo} filtered by the header list give {eventtype}. A null or empty
     * validKeys, or a null inputMap, returns inputMap itself untouched, so an event type with no
     * list leaves its data unfiltered.
     */
    private HashMap<String, String> removeKeysIfNotInList(HashMap<String, String>
            inputMap,
            ArrayList<String> validKeys) {
        if (validKeys == null || validKeys.isEmpty() || inputMap == null) {
            return inputMap;
        }
        HashMap<String, String> finalMap = new HashMap<String, String>();
        for (String key : validKeys) {
            if (inputMap.containsKey(key)) {
                finalMap.put(key, inputMap.get(key));
            }
        }
        return finalMap;
    }

    @Override
    public void applyTransform(AnalyticsEvent eventToBeUpload) {

        // A null event, or one without a valid event type, gets no headers stamped and no
        // filtering.
        if (eventToBeUpload == null) {
            return;
        }

        String eventType = eventToBeUpload.getEventType();

        if (!StringUtils.isValidString(eventType)) {
            return;

        }

        //update the event type to be generic   
        if (eventType.equalsIgnoreCase("instrumentation")) {

            // Only the header changes; the local eventType keeps the original spelling and is
            // still used for the data filter below, which yields the same list for either
            // spelling.
            eventToBeUpload.setEventHeader("eventtype", "instru", false);
        }

        // All five stamped headers are on the header allow-list, so they survive the filtering
        // that follows.
        eventToBeUpload.setEventHeader("sourceid", "NULL", true);
        eventToBeUpload.setEventHeader("csp_evtcr_time", DeviceUtils.getLocalTime(), true);
        // Adding the below key value to all the Analytics Events
        eventToBeUpload.setEventHeader("initiator", "CSP_SDK", true);
        eventToBeUpload.setEventHeader("csp_version", CoreUtils.getVersionName(), true);
        //Adding the platform type and version of the device to each event
        String platformType = DeviceUtils.getDeviceOSType() + "|" + DeviceUtils.getDeviceOSVersion();
        // The value is the OS type and OS version joined by "|".
        eventToBeUpload.setEventHeader("platform", platformType, true);

        //filter out headers which are not in the valid keys list
        eventToBeUpload.setEventHeaders(removeKeysIfNotInList(eventToBeUpload.getEventHeaders(),
                getValidHeaderKeys()));

        //filter out the event data to the standard keys
        if (eventToBeUpload.getEventFormat() == EventFormat.json) {
            // Lowercasing must come first, because getValidDataKeys returns lowercase keys and
            // removeKeysIfNotInList matches keys exactly.
            convertEventDataKeysToLower(eventToBeUpload);

            eventToBeUpload.setEventData(removeKeysIfNotInList(eventToBeUpload.getEventData(),
                    getValidDataKeys(eventType)));
        }
    }

    @Override
    public boolean canTransForm(AnalyticsEvent eventToBeUpload) {
        // This always returns true, so the pipe runs on every event whatever its format; the JSON
        // check happens inside applyTransform.
        return true;
    }

    @Override
    public AnalyticsPipe getType() {
        return AnalyticsPipe.SEMANTICS_TRANSFORM;
    }

    /**
     * This is empty because the transform uses no context.
     */
    @Override
    public void setContext(Context context) {

    }

    @Override
    public void setEventPolicy(EventPolicy policy) {

    }

    @Override
    public boolean shouldBlock(AnalyticsEvent eventToBeUpload) {
        return false;
    }
}
