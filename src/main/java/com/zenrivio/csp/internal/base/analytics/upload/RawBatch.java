/*
 * Splits a list of analytics events into HTTP upload requests for raw-format data. convert keeps
 * only raw events that carry data and joins their raw text one line each. It starts a new chunk
 * whenever the next event would push the running size past the policy's maximum batch size.
 * fillAndPushRequest turns each chunk into an AnalyticsHttpRequest. One header map is built per
 * convert call and gains entries as events are read, so requests pushed at different points can
 * carry different headers.
 */
package com.zenrivio.csp.internal.base.analytics.upload;

import android.content.Context;

import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;
import com.zenrivio.csp.internal.base.analytics.EventFormat;
import com.zenrivio.csp.internal.base.analytics.EventPolicy;
import com.zenrivio.csp.internal.base.enrollment.basic.CspBasicEnrollClient;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RawBatch {

    final private String TAG = RawBatch.class.getSimpleName();

    /**
     * Set once by the constructor. convert reads eventPolicy without a null check, so it must be
     * non-null whenever convert gets past its input checks.
     */
    Context context;
    EventPolicy eventPolicy;
    String eventType;
    String sourceId;
    String appId;


    public RawBatch(Context context, EventPolicy eventPolicy, String sourceId, String appId, String eventType)
    {
        this.context = context;
        this.eventPolicy = eventPolicy;
        this.sourceId = sourceId;
        this.eventType = eventType;
        this.appId = appId;
    }

    public AnalyticsHttpRequest getAnalyticsHttpRequest()
    {
        return new AnalyticsHttpRequest();
    }

    public CspBasicEnrollClient getCspBasicEnrollmentClient(Context context,String EnrollKey,Boolean bFlag)
    {
        return new CspBasicEnrollClient(context, "00000000-0000-0000-0000-000000000000", true);
    }
    /**
     * Builds one request from the current chunk and appends it to httpReqObj. The headers map is
     * changed in place: "event-count" and "csp-eventformat" are written into the map the caller
     * passed; the request keeps a copy, so each request has its own count.
     */
    private void fillAndPushRequest(HashMap<String, String> headers,
                                    ArrayList<String> eventIds, String eventText,
                                    ArrayList<AnalyticsHttpRequest> httpReqObj) {

        AnalyticsHttpRequest request = getAnalyticsHttpRequest();
        request.setAppId(appId);
        request.setEventType(eventType);

        // The replacement map is local, so a caller that passed null sees none of the entries
        // written below.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        // A null id list gives a request with no event-count header and an empty id list.
        if (eventIds != null) {
            headers.put("event-count",
                    String.valueOf(eventIds.size()));
        }

        headers.put("csp-eventformat", "raw");
        request.setHttpHeaders(new HashMap<String, String>(headers));

        request.setRequestBody(eventText);
        // The ids are copied because convert clears and reuses its list after each push.
        request.setEventIds(eventIds != null ? new ArrayList<String>(eventIds)
                : new ArrayList<String>());

        request.setContentType("application/text");

        httpReqObj.add(request);

    }

    /**
     * Returns null for null or empty input, a missing app id or event type, or a missing device
     * id. Otherwise it returns a list, which is empty when no event is raw with non-empty data.
     */
    public ArrayList<AnalyticsHttpRequest> convert(
            ArrayList<AnalyticsEvent> AnalyticsEventReport) {

        // Events could be null:
        if (AnalyticsEventReport == null || AnalyticsEventReport.isEmpty()
                || !StringUtils.isValidString(appId)
                || !StringUtils.isValidString(eventType)) {
            return null;
        }

        // The device id is only checked for validity; convert writes it into no header.
        CspBasicEnrollClient cspBasicEnrollClient = getCspBasicEnrollmentClient(context, "00000000-0000-0000-0000-000000000000", true);

        if(!StringUtils.isValidString(cspBasicEnrollClient.getDeviceId())) {
            Tracer.e(TAG, "Device id could not be fetched for setting to event upload header");
            return null;
        }

        ArrayList<AnalyticsHttpRequest> httpReqObj = new ArrayList<AnalyticsHttpRequest>();
        HashMap<String, String> headers = new HashMap<String, String>();

        // fill eventType
        headers.put("CSP-EventType", eventType);

        // fill sourceId.
        if ((eventPolicy.getMeteringNodes() != null)
                && (!eventPolicy.getMeteringNodes().isEmpty())) {
            // The sourceid header is added only when the policy lists a "sourceid" metering node,
            // matched ignoring case; the loop stops at the first match.
            for (String eventMember : eventPolicy.getMeteringNodes()) {
                if ("sourceid"
                        .equalsIgnoreCase(eventMember)) {
                    headers.put("sourceid", sourceId);
                    break;
                }
            }
        }

        headers.put("policy_id",
                eventPolicy.getPolicyId());

        StringBuilder raw_data ;
        ArrayList<String> eventIds = new ArrayList<String>();
        String fieldNames = null, storageCode = null, rawVersion = null;

        int currentUploadSize = 0;
        raw_data = new StringBuilder();

        for (AnalyticsEvent analyticsEvent : AnalyticsEventReport) {
            if (analyticsEvent != null) {
                if ((analyticsEvent.getEventFormat() == EventFormat.raw)
                        && (analyticsEvent.getRawData() != null)
                        && (!analyticsEvent.getRawData().isEmpty())) {

                    // Each of fieldnames, storage_code and rawversion comes from the first
                    // qualifying event that has a non-empty value, and is then kept. Because
                    // requests copy the shared map when pushed, a chunk pushed before a value was
                    // found lacks that header while later chunks have it.
                    if (fieldNames == null || fieldNames.isEmpty()) {
                        fieldNames = analyticsEvent
                                .getEventHeader("fieldnames");

                        if (fieldNames != null && !fieldNames.isEmpty()) {
                            headers.put("fieldnames", fieldNames);
                        }
                    }

                    if (storageCode == null || storageCode.isEmpty()) {
                        storageCode = analyticsEvent
                                .getEventHeader("storage_code");

                        if (storageCode != null && !storageCode.isEmpty()) {
                            headers.put("storage_code", storageCode);
                        }
                    }

                    if (rawVersion == null || rawVersion.isEmpty()) {
                        rawVersion = analyticsEvent
                                .getEventHeader("rawversion");
                        if (rawVersion != null && !rawVersion.isEmpty()) {
                            headers.put("rawversion", rawVersion);
                        }
                    }

                    long eventSize = analyticsEvent.getSize();
                    // The currentUploadSize > 0 guard means the first event of a chunk is always
                    // taken, even if it alone exceeds the limit. Example with limit 100 and sizes
                    // 60, 50, 30: 60 starts a chunk; 60+50=110>100 pushes the first event alone
                    // and resets; 50 then 30 total 80, and both go out together at the end, giving
                    // two requests.
                    if (currentUploadSize > 0
                            && (currentUploadSize + eventSize) > eventPolicy
                            .getMaxBatchUploadSize()) {

                        // fill request and push it to the request list.
                        fillAndPushRequest(headers, eventIds,
                                raw_data.toString(), httpReqObj);

                        // Clearing the ids here does not affect the pushed request, which holds
                        // its own copy.
                        eventIds.clear();
                        raw_data = new StringBuilder();
                        currentUploadSize = 0;
                    }

                    eventIds.add(analyticsEvent.getRowId());

                    raw_data = raw_data
                            .append(analyticsEvent.getRawData());
                    // Every event's raw text ends with a newline, so the body holds one event per
                    // line.
                    raw_data.append("\n"); // add a trailing new line.

                    currentUploadSize += eventSize;
                }
            }
        }

        // The last chunk is pushed only if it holds at least one event, so no empty request is
        // sent.
        if (!eventIds.isEmpty()) {
            // fill request and push it to the request list.
            fillAndPushRequest(headers, eventIds, raw_data.toString(),
                    httpReqObj);
        }

        return httpReqObj;
    }

}
