/*
 * Request body that identifies a provision and a device, written by Gson as provision_id and
 * device_id.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

import com.google.gson.annotations.SerializedName;

public class ProvisionInfoRequest {

    @SerializedName("provision_id")
    String ProvisionId;

    @SerializedName("device_id")
    String deviceId;


    /**
     * Both values are stored as given; nulls are allowed here and are left out of the JSON under
     * default Gson settings.
     */
    public ProvisionInfoRequest(String ProvisionId, String deviceId) {
        this.ProvisionId = ProvisionId;
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "ProvisionInfoRequest{" +
                "ProvisionId='" + ProvisionId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
