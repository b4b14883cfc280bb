package com.zenrivio.csp.internal.base.analytics;

import java.util.ArrayList;

/**
 * Filter and upload settings for one app id and event type.
 */
public class EventPolicy {

    private boolean rawSupportEnabled;
    private boolean jsonToRawEnabled;
    private ArrayList<String> rawColumnsList;
    private int eventUploadInterval;

    public boolean isRawSupportEnabled() {
        return rawSupportEnabled;
    }

    public boolean isJsonToRawEnabled() {
        return jsonToRawEnabled;
    }

    public ArrayList<String> getRawColumnsList() {
        return rawColumnsList;
    }

    public int getEventUploadInterval() {
        return eventUploadInterval;
    }
}
