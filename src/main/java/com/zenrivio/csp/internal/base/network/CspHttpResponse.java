/*
 * Immutable pair of an HTTP status code and the reply body text, as CspHttpClient returns them for
 * 2xx replies.
 */
package com.zenrivio.csp.internal.base.network;

public class CspHttpResponse {

    private final int responseCode;
    private final String response;

    public CspHttpResponse(int responseCode, String response) {
        this.responseCode = responseCode;
        this.response = response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }
}
