package com.zenrivio.csp.internal.base.eventdispatcher;

/**
 * Which event a registration is for: the registering app, the app the event is about, the
 * category and the event id.
 */
public class CspEventIdentity {

    private String ppAppId;
    private String eventAppid;
    private String category;
    private String id;

    public void setPpAppId(String ppAppId) {
        this.ppAppId = ppAppId;
    }

    public void setEventAppid(String eventAppid) {
        this.eventAppid = eventAppid;
    }

    public String getEventAppid() {
        return eventAppid;
    }

    public String getId() {
        return id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setId(String id) {
        this.id = id;
    }
}
