package com.zenrivio.android.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.PublicKey;

/**
 * Checks package signing certificates.
 */
public final class SignatureVerifier {

    private SignatureVerifier() {
    }

    /**
     * True when signature, made with algorithm by the owner of key, covers one of pkg's signing certificates.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasTrustedSignature(Context context, String pkg, byte[] signature, PublicKey key, String algorithm) {
        if (key == null || signature == null) {
            return false;
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            for (Signature cert : pi.signatures) {
                java.security.Signature verifier = java.security.Signature.getInstance(algorithm);
                verifier.initVerify(key);
                verifier.update(cert.toByteArray());
                if (verifier.verify(signature)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * True when pkg is signed with the same certificates as this app.
     */
    public static boolean signaturesMatch(Context context, String pkg) {
        return context.getPackageManager().checkSignatures(context.getPackageName(), pkg) == PackageManager.SIGNATURE_MATCH;
    }
}
