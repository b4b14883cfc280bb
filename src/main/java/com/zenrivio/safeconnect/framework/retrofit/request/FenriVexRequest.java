/*
 * Request body of a provision id, a device id and an int status, which Gson writes as
 * provision_id, device_id and status.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

import com.google.gson.annotations.SerializedName;

public class FenriVexRequest {

    @SerializedName("provision_id")
    String provisionId;

    @SerializedName("device_id")
    String deviceId;

    /**
     * The status is stored and sent exactly as given; no range is checked here, and as a primitive
     * it is always written.
     */
    @SerializedName("status")
    int status;

    public FenriVexRequest(String provisionId, String deviceId, int status) {
        this.provisionId = provisionId;
        this.deviceId = deviceId;
        this.status = status;
    }

    @Override
    public String toString() {
        return "FenriVexRequest{" +
                "provisionId='" + provisionId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", status=" + status +
                '}';
    }
}
