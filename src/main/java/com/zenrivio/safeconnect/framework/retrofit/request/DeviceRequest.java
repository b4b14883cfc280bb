/*
 * Describes a device by id, display name, platform and client id. It is nested under the device
 * key in the registration, activation, migration, add-device and update-device requests.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

import com.google.gson.annotations.SerializedName;

public class DeviceRequest {

    @SerializedName("device_id")
    String deviceId;

    /**
     * The Java name deviceName is written under the JSON key display_name.
     */
    @SerializedName("display_name")
    String deviceName;

    @SerializedName("platform")
    String platform;

    @SerializedName("csp_client_id")
    String cspClientId;

    public DeviceRequest(String deviceId, String deviceName, String platform, String cspClientId) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.platform = platform;
        this.cspClientId = cspClientId;
    }

    @Override
    public String toString() {
        // All four fields are Strings, so null values print as the text null and this method never
        // throws.
        return "DeviceRequest{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", platform='" + platform + '\'' +
                ", cspClientId='" + cspClientId + '\'' +
                '}';
    }
}
