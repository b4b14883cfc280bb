/*
 * Takes an app id and event type, looks up the event policy for its upload address, reads that
 * pair's stored events, and splits them by format. Raw events become one or more batch requests,
 * and JSON events become one request. Requests are posted in order, and each one's rows are
 * deleted right after it succeeds. The first failure stops the loop, records error info, and
 * returns false, leaving later requests' events stored. cspErrorInfo is cleared on full success
 * and read back through getCspErrorInfo.
 */
package com.zenrivio.csp.internal.base.analytics.upload;

import android.content.Context;

import com.zenrivio.csp.common.constants.CspErrorType;
import com.zenrivio.csp.internal.base.McCSPClientImpl;
import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;
import com.zenrivio.csp.internal.base.analytics.AnalyticsPolicy;
import com.zenrivio.csp.internal.base.analytics.AppUploadInfo;
import com.zenrivio.csp.internal.base.analytics.EventFormat;
import com.zenrivio.csp.internal.base.analytics.EventPolicy;
import com.zenrivio.csp.internal.base.analytics.db.CspUploadStore;
import com.zenrivio.csp.internal.base.enrollment.basic.CspBasicEnrollClient;
import com.zenrivio.csp.internal.base.errorexception.CspErrorInfo;
import com.zenrivio.csp.internal.base.errorexception.CspHttpException;
import com.zenrivio.csp.internal.base.network.CspHttpClient;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;
import com.zenrivio.csp.internal.base.utils.StringUtils;
import com.zenrivio.csp.internal.constants.BooleanMethodReturnType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uploads an app's stored events of one type to the upload address its analytics policy names:
 * raw events in batches (RawBatch), the others in one JSON request (JsonRequestSerializer). The
 * events of each request that arrives leave the store.
 */
public class AnalyticsUploadTask {

    private final Context mContext;
    private final AnalyticsPolicy mPolicy;
    /**
     * Error info of the last failure; null before any failure and after a successful upload.
     */
    private CspErrorInfo cspErrorInfo;

    public AnalyticsUploadTask(Context context, AnalyticsPolicy policy) {
        mContext = context;
        mPolicy = policy;
    }

    public BooleanMethodReturnType<Boolean> upload(AppUploadInfo appUploadInfo) {
        String appId = appUploadInfo.getAppid();
        String eventType = appUploadInfo.getEventType();
        EventPolicy policy = mPolicy.getUploadPolicy(appId, eventType);
        // A missing policy or blank upload address fails before the store is touched.
        if (policy == null || !StringUtils.isValidString(policy.getUploadUrl())) {
            return failed(CspErrorType.CLIENTAPI, "No upload address for " + appId + " " + eventType);
        }
        // Read from prefs once per upload; null before the device has enrolled.
        String clientId = new CspBasicEnrollClient(mContext).getDeviceId();
        CspUploadStore store = new CspUploadStore(mContext);
        ArrayList<AnalyticsEvent> raw = new ArrayList<>();
        ArrayList<AnalyticsEvent> json = new ArrayList<>();
        // Events arrive in row-id order, and each split list keeps that order.
        for (AnalyticsEvent event : store.getEvents(appId, eventType)) {
            (event.getEventFormat() == EventFormat.raw ? raw : json).add(event);
        }
        ArrayList<AnalyticsHttpRequest> requests = new ArrayList<>();
        if (!raw.isEmpty()) {
            // The first raw event's source id is passed for all raw events; RawBatch returning
            // null fails the upload with no client id.
            ArrayList<AnalyticsHttpRequest> batches =
                    new RawBatch(mContext, policy, raw.get(0).getSourceId(), appId, eventType).convert(raw);
            if (batches == null) {
                return failed(CspErrorType.CLIENTAPI, "No client id for the upload");
            }
            requests.addAll(batches);
        }
        if (!json.isEmpty()) {
            // All JSON events go into one request, however many there are.
            requests.add(jsonRequest(policy, clientId, appId, eventType, json));
        }
        CspHttpClient http = new CspHttpClient(mContext, "analytics", "analytics");
        for (AnalyticsHttpRequest request : requests) {
            // Every request gets the client id header, replacing any clientid entry already in its
            // headers.
            request.getHttpHeaders().put("clientid", clientId);
            try {
                http.doHttpPost(policy.getUploadUrl(), request.getRequestBody(), request.getContentType(),
                        request.getHttpHeaders());
            } catch (CspHttpException e) {
                // A message starting with "Network Error" maps to NETWORK; any other maps to
                // CLIENTAPI.
                return failed(e.getMessage().startsWith("Network Error") ? CspErrorType.NETWORK
                        : CspErrorType.CLIENTAPI, e.getMessage());
            }
            // Rows are deleted only after their own request posts, so a failure midway keeps every
            // unsent event.
            store.delete(request.getEventIds());
        }
        cspErrorInfo = null;
        return new BooleanMethodReturnType<>(true, true);
    }

    private AnalyticsHttpRequest jsonRequest(EventPolicy policy, String clientId, String appId, String eventType,
                                             ArrayList<AnalyticsEvent> events) {
        JsonRequestSerializer body = new JsonRequestSerializer();
        body.setClientId(clientId);
        body.setPolicyId(policy.getPolicyId());
        // The timestamp is UTC, while eventUploadTime below is local time.
        body.setTimestamp(DeviceUtils.getUTCTime());
        // OS type and version joined by a bar, as in type|version.
        body.setDeviceOs(DeviceUtils.getDeviceOSType() + "|" + DeviceUtils.getDeviceOSVersion());
        body.setAppId(appId);
        body.setHwId(DeviceUtils.getHardwareId(mContext));
        body.setSwId(DeviceUtils.getSoftwareId(mContext));
        body.setEventLogSize(String.valueOf(events.size()));
        body.setEventUploadTime(DeviceUtils.getLocalTime());
        body.setAnalyticsEvents(events);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("CSP-EventType", eventType);
        // The event count is sent twice, in the body's eventLogSize and in this header.
        headers.put("event-count", String.valueOf(events.size()));
        headers.put("csp-eventformat", "json");
        ArrayList<String> ids = new ArrayList<>();
        for (AnalyticsEvent event : events) {
            ids.add(event.getRowId());
        }
        AnalyticsHttpRequest request = new AnalyticsHttpRequest();
        request.setAppId(appId);
        request.setEventType(eventType);
        request.setHttpHeaders(headers);
        request.setRequestBody(body.toJSON().toString());
        request.setEventIds(ids);
        request.setContentType("application/json");
        return request;
    }

    private BooleanMethodReturnType<Boolean> failed(CspErrorType type, String error) {
        cspErrorInfo = McCSPClientImpl.buildApiErrorInfo(type, error);
        return new BooleanMethodReturnType<>(false, false);
    }

    public CspErrorInfo getCspErrorInfo() {
        return cspErrorInfo;
    }
}
