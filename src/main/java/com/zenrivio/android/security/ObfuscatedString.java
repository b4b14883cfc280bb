package com.zenrivio.android.security;

/**
 * Wraps a plain literal; decode() and toString() give it back as is.
 */
public final class ObfuscatedString {
    private final String value;

    public ObfuscatedString(String value) {
        this.value = value;
    }

    public String decode() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
