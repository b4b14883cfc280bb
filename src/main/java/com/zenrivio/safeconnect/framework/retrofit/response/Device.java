/*
 * Gson model for one device entry with its platform, device id and display name strings, read
 * through getters and printed by toString.
 */
package com.zenrivio.safeconnect.framework.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Device {

    @SerializedName("platform")
    @Expose
    private String platform;
    @SerializedName("device_id")
    @Expose
    private String deviceId;
    @SerializedName("display_name")
    @Expose
    private String displayName;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPlatform() {
        return platform;

    }

    /**
     * Gives text like Device{deviceId='a1', displayName='Phone', platform='android'}; a null field
     * shows as 'null' inside the quotes, and ProvisionInfoResponse prints its devices this way.
     */
    @Override
    public String toString() {
        return "Device" +
                "{" +
                "deviceId=" + "'" + deviceId + "'" +
                ", displayName='" + displayName + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }
}
