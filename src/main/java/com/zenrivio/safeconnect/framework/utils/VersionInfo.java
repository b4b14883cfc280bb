package com.zenrivio.safeconnect.framework.utils;

/**
 * A dotted version name such as "2.5.1"; missing or non-numeric parts count as 0.
 */
public class VersionInfo {
    private final int[] parts = new int[3];

    public VersionInfo(String version) {
        String[] tokens = version == null ? new String[0] : version.trim().split("\\.");
        for (int i = 0; i < parts.length && i < tokens.length; i++) {
            try {
                parts[i] = Integer.parseInt(tokens[i].replaceAll("\\D.*$", ""));
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
    }

    /**
     * Positive when other is a newer version than this one, 0 when equal, negative when older.
     */
    public int compareTo(VersionInfo other) {
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != other.parts[i]) {
                return Integer.compare(other.parts[i], parts[i]);
            }
        }
        return 0;
    }

    /**
     * Positive when other has a higher major version than this one.
     */
    public int compareMajorTo(VersionInfo other) {
        return Integer.compare(other.parts[0], parts[0]);
    }

    @Override
    public String toString() {
        return parts[0] + "." + parts[1] + "." + parts[2];
    }
}
