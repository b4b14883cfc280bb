package com.zenrivio.csp.internal.base.enrollment.context;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The key types an app registered with the policy service, by name; none are registered here.
 */
public class CspAppKeyTypes {

    private final HashMap<String, String> keyTypes = new HashMap<>();

    public JSONObject toJSON() {
        return new JSONObject(keyTypes);
    }
}
