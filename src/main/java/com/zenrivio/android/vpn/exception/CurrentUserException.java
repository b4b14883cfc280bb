package com.zenrivio.android.vpn.exception;

public class CurrentUserException extends SDKException {
    /**
     * Copies code and message unchanged; a null argument throws NullPointerException.
     */
    public CurrentUserException(SDKException sdkException) {
        super(sdkException.getErrorCode(), sdkException.getErrorMessage());
    }
}
