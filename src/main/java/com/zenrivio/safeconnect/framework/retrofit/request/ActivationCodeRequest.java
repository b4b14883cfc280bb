/*
 * Request body that carries an activation code with affiliate id, culture, subscription status,
 * app id and a nested DeviceRequest. Gson writes each field under the key named in its
 * @SerializedName, so the Java names can change without changing the JSON.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

import com.google.gson.annotations.SerializedName;

public class ActivationCodeRequest {

    @SerializedName("type")
    String registrationType;

    /**
     * This is a primitive int, so unlike the String fields it is never null and is always written
     * as a JSON number.
     */
    @SerializedName("aff_id")
    int affId;

    @SerializedName("code")
    String code;

    @SerializedName("culture")
    String culture;

    @SerializedName("sub_status")
    String subscriptionType;

    @SerializedName("csp_app_id")
    String cspAppId;

    @SerializedName("device")
    DeviceRequest device;

    public ActivationCodeRequest(String registrationType, int affId, String code, String culture, String subscriptionType,
                                 String cspAppId, DeviceRequest device) {
        this.registrationType = registrationType;
        this.affId = affId;
        this.code = code;
        this.culture = culture;
        this.subscriptionType = subscriptionType;
        this.cspAppId = cspAppId;
        this.device = device;
    }

    @Override
    public String toString() {
        // Because device.toString() is called directly, device must be non-null, or logging this
        // object throws NullPointerException.
        return "AnonymousRegistrationRequest{" +
                "registrationType='" + registrationType + '\'' +
                ", affId=" + affId +
                ", code=" + code +
                ", culture='" + culture + '\'' +
                ", subscriptionType='" + subscriptionType + '\'' +
                ", cspAppId='" + cspAppId + '\'' +
                ", device=" + device.toString() +
                '}';
    }
}
