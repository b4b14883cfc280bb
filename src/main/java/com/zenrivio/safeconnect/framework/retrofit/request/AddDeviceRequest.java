/*
 * Request body that pairs a provision id with a nested DeviceRequest, which Gson writes as
 * provision_id and device.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

import com.google.gson.annotations.SerializedName;

public class AddDeviceRequest {

    @SerializedName("provision_id")
    String ProvisionId;

    @SerializedName("device")
    DeviceRequest device;


    public AddDeviceRequest(String ProvisionId, DeviceRequest device) {
        this.ProvisionId = ProvisionId;
        this.device = device;
    }

    @Override
    public String toString() {
        // device.toString() is dereferenced here, so a null device makes this method throw.
        return "AddDeviceRequest{" +
                "ProvisionId='" + ProvisionId + '\'' +
                ", device='" + device.toString() + '\'' +
                '}';
    }
}
