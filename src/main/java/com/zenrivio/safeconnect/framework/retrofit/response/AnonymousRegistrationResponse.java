/*
 * Gson model holding the provision_id string and aff_id integer from a JSON response; affId stays
 * 0 when that key is absent.
 */
package com.zenrivio.safeconnect.framework.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AnonymousRegistrationResponse {

    @SerializedName("provision_id")
    @Expose
    private String provisionId;
    @SerializedName("aff_id")
    @Expose
    private int affId;

    public int getAffId() {
        return affId;
    }

    public String getProvisionId() {
        return provisionId;
    }
}
