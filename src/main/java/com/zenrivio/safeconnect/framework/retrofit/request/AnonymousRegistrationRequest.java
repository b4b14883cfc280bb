/*
 * Request body for anonymous registration: registration type, numeric affiliate and package ids,
 * culture, subscription status, app id and a nested DeviceRequest. It differs from
 * ActivationCodeRequest only in sending pkg_id where that class sends code.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

import com.google.gson.annotations.SerializedName;

public class AnonymousRegistrationRequest {

    @SerializedName("type")
    String registrationType;

    @SerializedName("aff_id")
    int affId;

    /**
     * Both ids are ints, so Gson writes them as JSON numbers, for example "pkg_id":42 rather than
     * "pkg_id":"42".
     */
    @SerializedName("pkg_id")
    int packageId;

    @SerializedName("culture")
    String culture;

    @SerializedName("sub_status")
    String subscriptionType;

    @SerializedName("csp_app_id")
    String cspAppId;

    @SerializedName("device")
    DeviceRequest device;

    public AnonymousRegistrationRequest(String registrationType, int affId, int packageId, String culture, String subscriptionType,
                                        String cspAppId, DeviceRequest device) {
        this.registrationType = registrationType;
        this.affId = affId;
        this.packageId = packageId;
        this.culture = culture;
        this.subscriptionType = subscriptionType;
        this.cspAppId = cspAppId;
        this.device = device;
    }

    @Override
    public String toString() {
        // device must be non-null here, since its toString() is called without a check.
        return "AnonymousRegistrationRequest{" +
                "registrationType='" + registrationType + '\'' +
                ", affId=" + affId +
                ", packageId=" + packageId +
                ", culture='" + culture + '\'' +
                ", subscriptionType='" + subscriptionType + '\'' +
                ", cspAppId='" + cspAppId + '\'' +
                ", device=" + device.toString() +
                '}';
    }
}
