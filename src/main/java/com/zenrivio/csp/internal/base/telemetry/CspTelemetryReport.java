/*
 * Turns telemetry into analytics events and hands them to the analytics model obtained from
 * McCSPClientImpl. A raw event becomes one LogEvent, and an aggregate becomes up to two reports of
 * a single reused InstruEvent. Both paths first run the validators, which check required fields in
 * order and log only the first one that fails. The result is false when validation fails or no
 * analytics model is available, otherwise it is the model's report result.
 */
package com.zenrivio.csp.internal.base.telemetry;

import android.content.Context;

import com.zenrivio.csp.internal.base.McCSPClientImpl;
import com.zenrivio.csp.internal.base.analytics.IAnalyticsModel;
import com.zenrivio.csp.internal.base.analytics.events.InstruEvent;
import com.zenrivio.csp.internal.base.analytics.events.LogEvent;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;
import com.zenrivio.csp.internal.base.utils.StringUtils;

// telemetry report is for posting the telemetry events to analytics model
public class CspTelemetryReport 
{
	private static final String TAG =CspTelemetryReport.class.getSimpleName(); 
    private  Context mContext;

    public CspTelemetryReport(Context context)
    {
    	mContext = context;
    }

    /**
     * "error" becomes "exception", "named", "timed" and "binary" collapse to "genappevent", "log"
     * and "warning" pass through, and any other type gives an empty string. A null type would
     * throw in the switch, so callers rely on isRawEventValid having rejected it first.
     */
    private String telemetryToReportEventType(String telEventType)
    {
        switch (telEventType) {
            case "log":
                return "log";

            case "error":
                return "exception";

            case "warning":
                return "warning";

            case "named":
            case "timed":
            case "binary":
                return  "genappevent";

        }
        return "";
    }

    /**
     * Example: module "net", component "http", type "error" and name "timeout" produce component
     * "net.http", message "error.timeout" and event type "exception". The raw timestamp becomes
     * the event time, while the creation timestamp is the current UTC time.
     */
    public boolean ConvertToCSPReport(CspTelemetryOrigin origin, CspTelemetryRawEvent rawEvent) // method to convert the TelemetryEvent to TelemetryReport
    {
        // first need to validate the event objects if they have got sufficient information
        if (!isOriginValid(origin)) {
            Tracer.e(TAG, "Invalid Origin for event");
            return false;
        }
        if (!isRawEventValid(rawEvent)) {
            Tracer.e(TAG, "Invalid raw event");
            return false;
        }

        LogEvent reportevent = new LogEvent();
        reportevent.setTimeStamp(rawEvent.getTimestamp());
        reportevent.setEventtype(telemetryToReportEventType(rawEvent.getType()));
        reportevent.setCspEventCreationTimeStamp(DeviceUtils.getUTCTime());
        // the report is sent under the csp appid
        reportevent.setApplicationid("00000000-0000-0000-0000-000000000000");
        //this is telemetry origin appid
        reportevent.setSourceid(origin.getAppid());
        reportevent.setComponent(origin.getModule() + "." + origin.getComponent());
        reportevent.setMessage(rawEvent.getType()+"."+rawEvent.getName());
        // isOriginValid does not check location, so whatever getLocation returns is passed through
        // unchecked.
        reportevent.setMethodname(origin.getLocation());
        // error_id is copied only when present; the whole data map, when non-empty, is also
        // attached as JSON additional info.
        String errorcode = rawEvent.getDataValue("error_id");
        if (errorcode != null)
            reportevent.setErrorid(errorcode);
        if (rawEvent.getData() != null && rawEvent.getData().size() > 0)
            reportevent.setAdditionalInfo(StringUtils.mapsToJsonString(rawEvent.getData()));

        // posting to analytics model. invoke analytics engine
        IAnalyticsModel model = McCSPClientImpl.getAnalyticsModel();
        if (model != null)
           return model.report(reportevent.get());

        return false;

    }

    /**
     * Checks in order: non-null event, valid origin, then non-empty creation timestamp, name and
     * bucket id. Type is not checked, so a null type shows up as "null" in the messages built by
     * postAggregatedEvent.
     */
    public boolean isAggregatedEventValid(CspAggregateEvent aggrEvent)
    {
        if (aggrEvent == null) {
            Tracer.e(TAG, "aggregateEvent is null ");
            return false;
        }
        // check origin
        if (!isOriginValid(aggrEvent.getOrigin())) {
            Tracer.e(TAG, "origin invalid");
            return false;
        }
        // checking creation timestamp
        if (aggrEvent.getCreationTimeStamp() == null || aggrEvent.getCreationTimeStamp().isEmpty()) {
            Tracer.e(TAG, "creationtimestamp empty");
            return false;
        }
        // event name

        if (aggrEvent.getName() == null || aggrEvent.getName().isEmpty()) {
            Tracer.e(TAG, "name empty");
            return false;
        }

        // bucket id
        if (aggrEvent.getBucketId() == null || aggrEvent.getBucketId().isEmpty()) {
            Tracer.e(TAG, "bucketid empty");
            return false;
        }

        return true;
    }
    /**
     * App id, component and module must each be non-null and non-empty; location is optional.
     */
    public boolean isOriginValid(CspTelemetryOrigin origin)
    {
        // check origin
        if (origin == null) {
            Tracer.e(TAG, "origin is null");
            return false;
        }
        if (origin.getAppid() == null || origin.getAppid().isEmpty()) {
            Tracer.e(TAG,"appid empty");
            return false;
        }

        if (origin.getComponent() == null || origin.getComponent().isEmpty()) {
            Tracer.e(TAG,"component empty");
            return false;
        }

        if (origin.getModule() == null || origin.getModule().isEmpty()) {
            Tracer.e(TAG,"module empty");
            return false;
        }
        return true;
    }
    /**
     * Name, timestamp and type must be non-empty; the data map is optional.
     */
    public boolean isRawEventValid(CspTelemetryRawEvent rawEvent)
    {
        if (rawEvent == null) {
            Tracer.e(TAG, "raw event is null");
            return false;
        }
        if (rawEvent.getName() == null || rawEvent.getName().isEmpty()) {
            Tracer.e(TAG, "event name empty");
            return false;
        }
        if (rawEvent.getTimestamp() == null || rawEvent.getTimestamp().isEmpty()) {
            Tracer.e(TAG,"timestamp empty");
            return false;
        }
        if (rawEvent.getType() == null || rawEvent.getType().isEmpty()) {
            Tracer.e(TAG,"event type empty");
            return false;
        }
        return true;
    }
    /**
     * One InstruEvent is filled once and reported up to twice. Example with type "fc", name
     * "open", total 10 and success 7: the first report carries "total.fc.open" with count 10, and
     * the second carries "success.total.fc.open" with count 7, because the success prefix is added
     * in front of the existing message.
     */
    public boolean postAggregatedEvent(CspAggregateEvent aggrEvent)
    {
        // first validation
        boolean valid = isAggregatedEventValid(aggrEvent);
        if (!valid) {
            Tracer.e(TAG, "Invalid aggregated event ");
            return false;
        }
        // up to 2 instru events are reported: one for the total count and one for the success count
        boolean result = false;
        IAnalyticsModel model = McCSPClientImpl.getAnalyticsModel();
        if (model == null) {
            return false;
        }
        InstruEvent instruevent = new InstruEvent();
        instruevent.setTimeStamp(aggrEvent.getCreationTimeStamp());
        instruevent.setEventtype("instru");
        instruevent.setCspEventCreationTimeStamp(DeviceUtils.getUTCTime());
        instruevent.setApplicationid("00000000-0000-0000-0000-000000000000");
        //this is telemetry origin appid
        instruevent.setSourceid(aggrEvent.getOrigin().getAppid());
        instruevent.setComponent(aggrEvent.getOrigin().getModule() + "." + aggrEvent.getOrigin().getComponent());
        // message as total.type.name
        instruevent.setMessage("total."+aggrEvent.getType()+"."+aggrEvent.getName());
        instruevent.setMethodname(aggrEvent.getOrigin().getLocation());
        instruevent.setAdditionalInfo(aggrEvent.getLastActiveEvent());
        //average request size
        instruevent.setAveragerequestsize(-1L);
        CspAggregateEvent.Fraction fraction = aggrEvent.getFromAvgCountersMap("sizeinBytes");
        if (fraction != null) {
            instruevent.setAveragerequestsize((long) (fraction.getValue()));
        }
        // average time
        instruevent.setAvgtime(-1L);
        fraction = aggrEvent.getFromAvgCountersMap("timetakenms");
        if (fraction != null) {
            instruevent.setAvgtime((long) (fraction.getValue()));
        }
        // total call count
        instruevent.setCallcount(-1L);
        Long count = aggrEvent.getFromNumericCountersMap("total");
        if (count != null) {
            instruevent.setCallcount(count);
            // A count of zero is not reported, so when both counters are absent or zero the method
            // returns false.
            if (count > 0) {
                result = model.report(instruevent.get());
            }
        }

        // success call count
        instruevent.setCallcount(-1L);
        count = aggrEvent.getFromNumericCountersMap("success");
        if (count != null) {
            instruevent.setMessage("success."+instruevent.getMessage());
            instruevent.setCallcount(count);
            if (count > 0) {
                // This overwrites the total report's result, so the return value reflects the last
                // report made.
                result = model.report(instruevent.get());
            }
        }
        return result;
    }


}
