/*
 * Request body that records a legal-document event. It carries context, action, acceptance and
 * view types, culture, application, affiliate and package ids, extra context text, functionality,
 * and an array of RequestDetails. Every scalar is a String, so Gson writes them all as JSON
 * strings under PascalCase keys, and unset ones are left out under default Gson settings.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class EulaTrackingRequest {

    /**
     * ContextType and ContextTypeValue are set separately by the caller; nothing here checks that
     * they agree.
     */
    @SerializedName("ContextType")
    String contextType;

    @SerializedName("ContextTypeValue")
    String contextTypeValue;

    @SerializedName("ActionType")
    String actionType;

    @SerializedName("AcceptanceType")
    String acceptanceType;

    @SerializedName("ViewType")
    String viewType;

    @SerializedName("Culture")
    String culture;

    @SerializedName("Application")
    String application;

    /**
     * affId and pkgId are Strings here, as in EulaInfoRequest, and not the ints used by the
     * registration requests.
     */
    @SerializedName("AffiliateId")
    String affId;

    @SerializedName("PackageId")
    String pkgId;

    @SerializedName("ContextAdditionalInfo")
    String contextAdditionalInfo;

    @SerializedName("Functionality")
    String functionality;

    /**
     * The array becomes a JSON array of {"TrackingType":…,"Version":…} objects.
     */
    @SerializedName("RequestDetails")
    RequestDetails[] requestDetails;

    /**
     * The constructor takes twelve positional Strings and an array. Arguments of the same type are
     * easy to swap, and the compiler will not catch a swap.
     */
    public EulaTrackingRequest(String contextType, String contextTypeValue, String actionType,
                               String acceptanceType, String viewType, String culture, String application, String affId, String pkgId,
                               String contextAdditionalInfo, String functionality, RequestDetails[] requestDetails) {
        this.contextType = contextType;
        this.contextTypeValue = contextTypeValue;
        this.actionType = actionType;
        this.acceptanceType = acceptanceType;
        this.viewType = viewType;
        this.culture = culture;
        this.application = application;
        this.affId = affId;
        this.pkgId = pkgId;
        this.contextAdditionalInfo = contextAdditionalInfo;
        this.functionality = functionality;
        this.requestDetails = requestDetails;
    }

    @Override
    public String toString() {
        // Unlike the device-carrying requests, this dereferences no nested object, and
        // Arrays.toString handles a null array, so it does not throw on null fields.
        return "EulaTrackingRequest{" +
                "contextType='" + contextType + '\'' +
                ", contextTypeValue='" + contextTypeValue + '\'' +
                ", actionType='" + actionType + '\'' +
                ", acceptanceType='" + acceptanceType + '\'' +
                ", viewType='" + viewType + '\'' +
                ", culture='" + culture + '\'' +
                ", application='" + application + '\'' +
                ", affId='" + affId + '\'' +
                ", pkgId='" + pkgId + '\'' +
                ", contextAdditionalInfo='" + contextAdditionalInfo + '\'' +
                ", functionality='" + functionality + '\'' +
                ", requestDetails=" + Arrays.toString(requestDetails) +
                '}';
    }

    /**
     * One tracking entry of a type and a version, both Strings; version is sent as text, not as a
     * number.
     */
    public static class RequestDetails {

        @SerializedName("TrackingType")
        String trackingType;

        @SerializedName("Version")
        String version;

        public RequestDetails(String trackingType, String version) {
            this.trackingType = trackingType;
            this.version = version;
        }

        @Override
        public String toString() {
            return "RequestDetails{" +
                    "trackingType='" + trackingType + '\'' +
                    ", version='" + version + '\'' +
                    '}';
        }
    }
}
