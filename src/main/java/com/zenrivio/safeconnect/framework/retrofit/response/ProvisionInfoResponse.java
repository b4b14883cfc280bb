/*
 * Gson model for provisioning data that bundles account, subscription and device-limit values with
 * an array of Device entries. Values are read through getters only, and toString prints all of
 * them, including each device.
 */
package com.zenrivio.safeconnect.framework.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class ProvisionInfoResponse {

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("sub_type")
    @Expose
    private String SubscriptionType;

    @SerializedName("sub_expiry")
    @Expose
    private long SubscriptionExpiry;

    @SerializedName("aff_id")
    @Expose
    private int AffId;

    /**
     * Stays 558 when pkg_id is absent from the JSON, because Gson runs the implicit no-arg
     * constructor and keeps this initializer; InstallRefReceiver falls back to the same 558.
     */
    @SerializedName("pkg_id")
    @Expose
    private int PkgId = 558;

    @SerializedName("is_flex")
    @Expose
    private boolean isFlex;

    @SerializedName("renew_url")
    @Expose
    private String renewUrl;

    @SerializedName("is_dummy_email")
    @Expose
    private boolean isDummyEmail;

    @SerializedName("max_device_count")
    @Expose
    private int maxDeviceCount;

    /**
     * Null when the devices key is missing, and getDevices hands back this same array, so callers
     * should check for null.
     */
    @SerializedName("devices")
    @Expose
    private Device[] devices;

    /**
     * Arrays.toString prints each Device through its own toString and prints null for a missing
     * array.
     */
    @Override
    public String toString() {
        return "ProvisionInfoResponse" +
                "{" +
                "email='" + email + '\'' +
                ", SubscriptionType='" + SubscriptionType + '\'' +
                ", SubscriptionExpiry=" + SubscriptionExpiry +
                ", AffId=" + AffId +
                ", PkgId=" + PkgId +
                ", isFlex=" + isFlex +
                ", renewUrl=" + renewUrl +
                ", isDummyEmail=" + isDummyEmail +
                ", maxDeviceCount=" + maxDeviceCount +
                ", devices=" + Arrays.toString(devices) +
                '}';
    }

    public int getAffId() {
        return AffId;
    }

    public Device[] getDevices() {
        return devices;
    }

    public String getEmail() {
        return email;
    }

    public int getMaxDeviceCount() {
        return maxDeviceCount;
    }

    public int getPkgId() {
        return PkgId;
    }

    public String getRenewUrl() {
        return renewUrl;
    }

    /**
     * Returned exactly as parsed from sub_expiry, and 0 when the key is absent.
     */
    public long getSubscriptionExpiry() {
        return SubscriptionExpiry;
    }

    public String getSubscriptionType() {
        return SubscriptionType;
    }

    public boolean isDummyEmail() {
        return isDummyEmail;
    }

    public boolean isFlex() {
        return isFlex;
    }

}
