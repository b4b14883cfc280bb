/*
 * Request body that asks for legal documents. It holds an array of LegalTypes entries plus
 * affiliate, package, culture, flex-package and functionality values. Gson writes the keys in
 * PascalCase and turns the array into a JSON array of objects.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class EulaInfoRequest {

    /**
     * The constructor keeps the caller's array reference without copying it, so later changes to
     * that array show up in the serialized body.
     */
    @SerializedName("LegalTypes")
    LegalTypes[] legalTypes;

    /**
     * Unlike the int ids in the registration requests, these ids are Strings, so they are written
     * as JSON strings, for example "AffiliateId":"105".
     */
    @SerializedName("AffiliateId")
    String affId;

    @SerializedName("PackageId")
    String pkgId;

    @SerializedName("Culture")
    String culture;

    @SerializedName("FlexPackageId")
    String flexPkgId;

    @SerializedName("Functionality")
    String functionality;


    public EulaInfoRequest(LegalTypes[] legalTypes, String affId, String pkgId, String culture, String flexPkgId,
                           String functionality) {
        this.legalTypes = legalTypes;
        this.affId = affId;
        this.pkgId = pkgId;
        this.culture = culture;
        this.flexPkgId = flexPkgId;
        this.functionality = functionality;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for a null array and otherwise calls each element's
        // toString, so null entries print as null.
        return "EulaInfoRequest{" +
                "legalTypes=" + Arrays.toString(legalTypes) +
                ", affId='" + affId + '\'' +
                ", pkgId='" + pkgId + '\'' +
                ", culture='" + culture + '\'' +
                ", flexPkgId='" + flexPkgId + '\'' +
                ", functionality='" + functionality + '\'' +
                '}';
    }

    /**
     * One array element, serialized as an object with LegalType and RequestType keys, for example
     * {"LegalType":"a","RequestType":"b"}.
     */
    public static class LegalTypes {

        @SerializedName("LegalType")
        String legalType;

        @SerializedName("RequestType")
        String requestType;

        public LegalTypes(String legalType, String requestType) {
            this.legalType = legalType;
            this.requestType = requestType;
        }

        @Override
        public String toString() {
            return "LegalTypes{" +
                    "legalType='" + legalType + '\'' +
                    ", requestType='" + requestType + '\'' +
                    '}';
        }
    }
}
