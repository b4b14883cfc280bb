/*
 * Request body that names the provision and the device to remove, written as provision_id and
 * device_id.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

import com.google.gson.annotations.SerializedName;

public class RemoveDeviceRequest {

    @SerializedName("provision_id")
    String ProvisionId;

    @SerializedName("device_id")
    String deviceId;


    /**
     * The parameter and the field share the capitalised name ProvisionId, and this. tells the
     * field apart from the parameter.
     */
    public RemoveDeviceRequest(String ProvisionId, String deviceId) {
        this.ProvisionId = ProvisionId;
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "RemoveDeviceRequest{" +
                "ProvisionId='" + ProvisionId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
