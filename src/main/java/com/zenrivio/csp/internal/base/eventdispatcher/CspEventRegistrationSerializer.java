/*
 * Parses a registration string once in load, then answers field lookups from the parsed object.
 * Before any successful load, the getters return null.
 */
package com.zenrivio.csp.internal.base.eventdispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an app's event registration, such as
 * {"eventcategory":"core","eventid":"policyrefresh","intent_filter":"...","reciever":"..."}.
 */
public class CspEventRegistrationSerializer {

    private JSONObject json;

    public boolean load(String registration) {
        try {
            json = new JSONObject(registration);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    public String getIntentFilter() {
        // A missing key gives null through the optString fallback.
        return json == null ? null : json.optString("intent_filter", null);
    }

    public String getReciever() {
        return json == null ? null : json.optString("reciever", null);
    }
}
