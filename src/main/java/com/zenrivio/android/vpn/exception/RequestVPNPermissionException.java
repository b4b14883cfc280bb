package com.zenrivio.android.vpn.exception;

public class RequestVPNPermissionException extends SDKException {
    /**
     * Copies code and message unchanged; a null argument throws NullPointerException.
     */
    public RequestVPNPermissionException(SDKException sdkException) {
        super(sdkException.getErrorCode(), sdkException.getErrorMessage());
    }
}
