/*
 * Describes a store order: ids, purchase token, app package, source, product id, duration,
 * auto-renew flag and nested tracking parameters. MigratePurchaseRequest and PurchaseRequest nest
 * it under their order key.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

import com.google.gson.annotations.SerializedName;

public class OrderRequest {

    @SerializedName("order_id")
    String orderId;

    @SerializedName("purchase_token")
    String purchaseToken;

    @SerializedName("package_identifier")
    String appPackage;

    @SerializedName("source")
    String source;

    @SerializedName("product_id")
    String productId;

    /**
     * The duration is sent as a bare JSON number; this class sets no unit or range.
     */
    @SerializedName("duration")
    int duration;

    /**
     * A primitive boolean, so it is always written as true or false and defaults to false.
     */
    @SerializedName("auto_renew")
    boolean autoRenew;

    @SerializedName("tracking_params")
    PurchaseTrackingRequest trackingParams;

    /**
     * Eight positional arguments, several of them adjacent Strings; a swap compiles and simply
     * sends values under the wrong keys.
     */
    public OrderRequest(String orderId, String purchaseToken, String appPackage, String source, String productId, int duration, boolean autoRenew, PurchaseTrackingRequest trackingParams) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.appPackage = appPackage;
        this.source = source;
        this.productId = productId;
        this.duration = duration;
        this.autoRenew = autoRenew;
        this.trackingParams = trackingParams;
    }

    @Override
    public String toString() {
        // trackingParams.toString() is called directly, so a null trackingParams makes this throw.
        return "OrderRequest{" +
                "orderId='" + orderId + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", appPackage='" + appPackage + '\'' +
                ", source='" + source + '\'' +
                ", productId='" + productId + '\'' +
                ", duration=" + duration +
                ", autoRenew=" + autoRenew +
                ", trackingParams=" + trackingParams.toString() +
                '}';
    }
}
