package com.zenrivio.android.vpn.exception;

public class StartVPNException extends SDKException {
    /**
     * Copies code and message unchanged; a null argument throws NullPointerException.
     */
    public StartVPNException(SDKException sdkException) {
        super(sdkException.getErrorCode(), sdkException.getErrorMessage());
    }
}
