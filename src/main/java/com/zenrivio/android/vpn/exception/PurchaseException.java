package com.zenrivio.android.vpn.exception;

public class PurchaseException extends SDKException {
    /**
     * Copies code and message unchanged; a null argument throws NullPointerException.
     */
    public PurchaseException(SDKException sdkException) {
        super(sdkException.getErrorCode(), sdkException.getErrorMessage());
    }
}
