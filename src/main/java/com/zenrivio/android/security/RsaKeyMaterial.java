package com.zenrivio.android.security;

import java.security.PublicKey;

/**
 * The public key that signs the config pack's certificate entry; none is embedded in this build, so
 * signature checks against it fail.
 */
public final class RsaKeyMaterial {

    private RsaKeyMaterial() {
    }

    public static PublicKey getPublicKey() {
        return null;
    }
}
