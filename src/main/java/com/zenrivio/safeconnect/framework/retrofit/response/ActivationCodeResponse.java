/*
 * Gson model for a response body carrying only a provision_id string, read through a single
 * getter.
 */
package com.zenrivio.safeconnect.framework.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivationCodeResponse {
    @SerializedName("provision_id")
    @Expose
    private String provisionId;

    public String getProvisionId() {
        return provisionId;
    }
}
