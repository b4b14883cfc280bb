/*
 * Purchase tracking parameters nested under tracking_params in OrderRequest: two ids, a price and
 * a currency, all Strings.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

import com.google.gson.annotations.SerializedName;

public class PurchaseTrackingRequest {

    @SerializedName("apps_flyer_id")
    String appsFlyerId;

    @SerializedName("advertiser_id")
    String advertiserId;

    /**
     * The price is a String, so Gson writes it as text, for example "price":"4.99" rather than the
     * number 4.99; no format is checked here.
     */
    @SerializedName("price")
    String price;

    @SerializedName("currency")
    String currency;

    public PurchaseTrackingRequest(String appsFlyerId, String advertiserId, String price, String currency) {
        this.appsFlyerId = appsFlyerId;
        this.advertiserId = advertiserId;
        this.price = price;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "PurchaseTrackingRequest{" +
                "appsFlyerId='" + appsFlyerId + '\'' +
                ", advertiserId='" + advertiserId + '\'' +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                '}';
    }
}
