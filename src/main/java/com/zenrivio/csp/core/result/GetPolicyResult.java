/*
 * Holds the raw policy text that getPolicyAsync fetched; it stays null when the fetch fails.
 */
package com.zenrivio.csp.core.result;

import com.zenrivio.csp.common.api.result.ApiResult;

public class GetPolicyResult extends ApiResult {

    private String policy;

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }
}
