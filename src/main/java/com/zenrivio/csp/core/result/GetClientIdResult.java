/*
 * Holds the client id that enrollment returned; getDeviceIDAsync sets it only on success,
 * otherwise it stays null.
 */
package com.zenrivio.csp.core.result;

import com.zenrivio.csp.common.api.result.ApiResult;

public class GetClientIdResult extends ApiResult {

    private String clientId;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
