/*
 * Defines the value types used by ConfigManager's Configuration constants and wraps a text value.
 */
package com.zenrivio.safeconnect.framework.datastorage;

/**
 * Solution config value info.
 */
public class ConfigValue {
    public enum Type {
        INTEGER, STRING, BOOLEAN, LONG
    }

    private String value;

    @Override
    public String toString() {
        return value;
    }
}
