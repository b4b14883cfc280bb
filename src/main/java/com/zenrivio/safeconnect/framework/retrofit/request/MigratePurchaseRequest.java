/*
 * Request body that migrates an existing purchase. It combines registration fields (type,
 * affiliate and package ids, culture, app id) with a nested OrderRequest and a nested
 * DeviceRequest, and Gson writes both as JSON objects inside the body.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

import com.google.gson.annotations.SerializedName;

public class MigratePurchaseRequest {

    @SerializedName("type")
    String registrationType;

    @SerializedName("aff_id")
    int affId;

    @SerializedName("pkg_id")
    int packageId;

    @SerializedName("culture")
    String culture;

    @SerializedName("csp_app_id")
    String cspAppId;

    /**
     * This holds the order details, including the purchase token and tracking parameters, nested
     * under the order key.
     */
    @SerializedName("order")
    OrderRequest order;

    @SerializedName("device")
    DeviceRequest device;

    public MigratePurchaseRequest(String registrationType, int affId, int packageId, String culture, String cspAppId, OrderRequest order, DeviceRequest device) {
        this.registrationType = registrationType;
        this.affId = affId;
        this.packageId = packageId;
        this.culture = culture;
        this.cspAppId = cspAppId;
        this.order = order;
        this.device = device;
    }

    @Override
    public String toString() {
        // order and device are both dereferenced, and OrderRequest.toString in turn dereferences
        // trackingParams, so all three must be non-null for this to return.
        return "MigratePurchaseRequest{" +
                "registrationType='" + registrationType + '\'' +
                ", affId=" + affId +
                ", packageId=" + packageId +
                ", culture='" + culture + '\'' +
                ", cspAppId='" + cspAppId + '\'' +
                ", order='" + order.toString() + '\'' +
                ", device=" + device.toString() +
                '}';
    }
}
