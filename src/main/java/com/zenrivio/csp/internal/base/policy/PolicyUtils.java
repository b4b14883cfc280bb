/*
 * Static helpers for policy parsing; the private constructor keeps the class from being
 * instantiated.
 */
package com.zenrivio.csp.internal.base.policy;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class PolicyUtils {

    private PolicyUtils() {
    }

    /**
     * Reads a JSON object of integer values, such as {"default":1,"core":2}; null when absent or
     * not JSON.
     */
    public static ConcurrentHashMap<String, Integer> parsePolicyElementForAppAndFillMap(String element) {
        if (element == null || element.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(element);
            ConcurrentHashMap<String, Integer> map = new ConcurrentHashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getInt throws for a value that is neither a number nor a numeric string, which
                // discards the whole map. A decimal such as 2.7 is truncated to 2.
                map.put(key, json.getInt(key));
            }
            // An empty object "{}" gives an empty map, not null.
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
