/*
 * Null-tolerant string and map helpers. isValidString is the shared validity rule, and
 * mapContainsInvalidEntries applies it to every key and value.
 */
package com.zenrivio.csp.internal.base.utils;

import org.json.JSONObject;

import java.util.Map;

public class StringUtils {

    private StringUtils() {
    }

    public static boolean isValidString(String value) {
        // Examples: null, "" and "NULL" give false; " " gives true, because whitespace is not
        // trimmed.
        return value != null && !value.isEmpty() && !"null".equalsIgnoreCase(value);
    }

    /**
     * Returns the value stored under key, matched without regard to case, or null.
     */
    public static String mapContains(Map<String, String> map, String key) {
        // Scans linearly. If several keys differ only by case, the one returned is the first in
        // the map's iteration order, which a HashMap does not fix.
        if (map == null || key == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Characters in all keys and values.
     */
    public static long mapDataSize(Map<String, String> map) {
        // For example, {"ab": "cde"} gives 5; a null key or value counts as 0.
        long size = 0;
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                size += (entry.getKey() != null ? entry.getKey().length() : 0)
                        + (entry.getValue() != null ? entry.getValue().length() : 0);
            }
        }
        return size;
    }

    public static String mapsToJsonString(Map<String, String> map) {
        // A null map returns null rather than "{}".
        return map == null ? null : new JSONObject(map).toString();
    }

    public static boolean areMapsSame(Map<String, String> first, Map<String, String> second) {
        // Two null maps count as the same, but a null map and an empty map do not.
        return first == null ? second == null : first.equals(second);
    }

    /**
     * True when a key or value is missing or empty; a null map holds no entries.
     */
    public static boolean mapContainsInvalidEntries(Map<String, String> map) {
        if (map == null) {
            return false;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (!isValidString(entry.getKey()) || !isValidString(entry.getValue())) {
                return true;
            }
        }
        return false;
    }
}
