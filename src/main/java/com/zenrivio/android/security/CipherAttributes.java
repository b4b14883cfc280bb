package com.zenrivio.android.security;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Reader of the encrypted config pack. This build has no decoder for the pack, so reading always fails.
 */
public class CipherAttributes {

    public Map<String, String> readEncryptedMap(InputStream in, byte[] key, boolean verify) throws IOException {
        throw new IOException("config pack decoding is not available");
    }
}
