/*
 * Holds custom policy text beside ApiResult's fields; getCustomPolicyAsync always fails as
 * unsupported, so the text stays null.
 */
package com.zenrivio.csp.core.result;

import com.zenrivio.csp.common.api.result.ApiResult;

public class GetCustomPolicyResult extends ApiResult {

    private String customPolicy;

    public String getCustomPolicy() {
        return customPolicy;
    }

    public void setCustomPolicy(String customPolicy) {
        this.customPolicy = customPolicy;
    }
}
