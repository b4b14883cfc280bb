/*
 * Holds a response string beside ApiResult's fields; getAppInfoAsync never fills it and fails as
 * unsupported.
 */
package com.zenrivio.csp.core.result;

import com.zenrivio.csp.common.api.result.ApiResult;

public class GetAppInfoResult extends ApiResult {

    private String response;

    public void setResponse(String response) {
        this.response = response;
    }
}
