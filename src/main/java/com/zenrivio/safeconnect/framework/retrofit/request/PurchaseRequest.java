/*
 * Request body for a purchase on an existing provision. It carries the email, numeric affiliate
 * and package ids, culture, app and client ids, and a nested OrderRequest under order.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

import com.google.gson.annotations.SerializedName;

public class PurchaseRequest {

    @SerializedName("provision_id")
    String ProvisionId;

    @SerializedName("email")
    String email;

    /**
     * These ids are ints, so they are sent as JSON numbers even though toString prints them inside
     * quotes.
     */
    @SerializedName("aff_id")
    int affID;

    @SerializedName("pkg_id")
    int pkgId;

    @SerializedName("culture")
    String culture;

    @SerializedName("csp_app_id")
    String cspAppId;

    @SerializedName("csp_client_id")
    String cspClientId;

    @SerializedName("order")
    OrderRequest order;

    public PurchaseRequest(String ProvisionId, String email, int affID, int pkgId, String culture, String cspAppId, String cspClientId, OrderRequest order) {
        this.ProvisionId = ProvisionId;
        this.email = email;
        this.affID = affID;
        this.pkgId = pkgId;
        this.culture = culture;
        this.cspAppId = cspAppId;
        this.cspClientId = cspClientId;
        this.order = order;
    }

    @Override
    public String toString() {
        // order.toString() is dereferenced, and it in turn dereferences its trackingParams, so
        // both must be non-null for this to return.
        return "PurchaseRequest{" +
                "ProvisionId='" + ProvisionId + '\'' +
                ", email='" + email + '\'' +
                ", affID='" + affID + '\'' +
                ", pkgId='" + pkgId + '\'' +
                ", culture='" + culture + '\'' +
                ", cspAppId='" + cspAppId + '\'' +
                ", cspClientId='" + cspClientId + '\'' +
                ", order=" + order.toString() +
                '}';
    }
}
