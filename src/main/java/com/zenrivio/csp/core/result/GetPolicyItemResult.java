/*
 * Holds one policy item as text, set by getPolicyItemAsync on success; it stays null on failure.
 */
package com.zenrivio.csp.core.result;

import com.zenrivio.csp.common.api.result.ApiResult;

public class GetPolicyItemResult extends ApiResult {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
