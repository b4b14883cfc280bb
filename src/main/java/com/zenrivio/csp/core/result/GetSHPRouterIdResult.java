/*
 * Holds a device id and a router id, settable but never read here; getSHPRouterIdSync in
 * McCoreClientImpl returns a different type.
 */
package com.zenrivio.csp.core.result;

import com.zenrivio.csp.common.api.result.ApiResult;

public class GetSHPRouterIdResult extends ApiResult {

    private String deviceId;
    private String routerId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRouterId(String routerId) {
        this.routerId = routerId;
    }
}
