package com.zenrivio.android.vpn.exception;

public class LoginException extends SDKException {
    /**
     * Copies code and message unchanged; a null argument throws NullPointerException.
     */
    public LoginException(SDKException sdkException) {
        super(sdkException.getErrorCode(),
                sdkException.getErrorMessage());
    }
}
