/*
 * A plain holder with a getter and setter per field. AnalyticsUploadTask fills it, sends body,
 * content type and headers through doHttpPost, then uses the event ids.
 */
package com.zenrivio.csp.internal.base.analytics.upload;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One analytics upload: the body, its content type and headers, and the store rows of the
 * events it carries.
 */
public class AnalyticsHttpRequest {

    private String appId;
    private String eventType;
    /**
     * The upload task adds a clientid entry before sending, so this map must be non-null and
     * mutable.
     */
    private HashMap<String, String> httpHeaders;
    private String requestBody;
    /**
     * Upload-store row ids of the events in the body; after a successful post they go to
     * CspUploadStore.delete.
     */
    private ArrayList<String> eventIds;
    private String contentType;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public HashMap<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeaders(HashMap<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public ArrayList<String> getEventIds() {
        return eventIds;
    }

    public void setEventIds(ArrayList<String> eventIds) {
        this.eventIds = eventIds;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
