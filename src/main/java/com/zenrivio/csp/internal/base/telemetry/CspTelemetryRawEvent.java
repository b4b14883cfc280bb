/*
 * One raw telemetry event: a type, a name, a text timestamp and a string map of extra data.
 * setMapData replaces any earlier value under the same key. getData returns the event's own map,
 * so a change made through it shows in the event.
 */
package com.zenrivio.csp.internal.base.telemetry;

import java.util.HashMap;

public class CspTelemetryRawEvent {

    private String type;
    private String name;
    private String timestamp;
    private final HashMap<String, String> data = new HashMap<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setMapData(String key, String value) {
        data.put(key, value);
    }

    public String getDataValue(String key) {
        return data.get(key);
    }

    public HashMap<String, String> getData() {
        return data;
    }
}
