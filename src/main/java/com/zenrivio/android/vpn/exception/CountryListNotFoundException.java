package com.zenrivio.android.vpn.exception;

public class CountryListNotFoundException extends SDKException {
    /**
     * Copies code and message unchanged; a null argument throws NullPointerException.
     */
    public CountryListNotFoundException(SDKException sdkException) {
        super(sdkException.getErrorCode(), sdkException.getErrorMessage());
    }
}
