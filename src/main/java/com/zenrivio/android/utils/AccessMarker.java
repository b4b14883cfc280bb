package com.zenrivio.android.utils;

/**
 * Marker class for special non-public access granted to class
 */
public final class AccessMarker {
}
