/*
 * Request body that sends updated device details for a provision: provision_id plus a nested
 * DeviceRequest under device.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

import com.google.gson.annotations.SerializedName;

public class UpdateDeviceRequest {

    @SerializedName("provision_id")
    String ProvisionId;

    @SerializedName("device")
    DeviceRequest device;


    /**
     * The parameter is named deviceDetails, but it is stored in the field device, which Gson
     * writes under the key device.
     */
    public UpdateDeviceRequest(String ProvisionId, DeviceRequest deviceDetails) {
        this.ProvisionId = ProvisionId;
        this.device = deviceDetails;
    }

    @Override
    public String toString() {
        // device.toString() is called directly, so device must be non-null when this object is
        // logged.
        return "UpdateDeviceRequest{" +
                "ProvisionId='" + ProvisionId + '\'' +
                ", device='" + device.toString() + '\'' +
                '}';
    }
}
