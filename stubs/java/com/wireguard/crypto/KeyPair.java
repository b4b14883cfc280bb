// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served by Maven Central). Random 32-byte keys in base64; no Curve25519 here.
package com.wireguard.crypto;

import android.util.Base64;

import java.security.SecureRandom;

public class KeyPair {
    private final String privateKey, publicKey;

    public KeyPair() {
        SecureRandom random = new SecureRandom();
        byte[] priv = new byte[32], pub = new byte[32];
        random.nextBytes(priv);
        random.nextBytes(pub);
        privateKey = Base64.encodeToString(priv, Base64.NO_WRAP);
        publicKey = Base64.encodeToString(pub, Base64.NO_WRAP);
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
