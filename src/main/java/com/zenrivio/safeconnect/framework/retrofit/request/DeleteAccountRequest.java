/*
 * Account-deletion form that Gson serializes into one flat JSON object with eighteen string fields
 * for contact details, mailing address and request categories. It has no explicit constructor, so
 * callers create it empty and fill it through the setters. Any field never set stays null, and
 * Gson with default settings leaves null fields out of the JSON, so the body holds only the fields
 * that were set. The getters and setters are plain field accessors; Gson reads and writes the
 * fields directly by reflection and does not call them.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Every field is a String, so the form has no numeric or boolean values, and each stays null until
 * its setter is called.
 */
public class DeleteAccountRequest extends BaseRequest {

    @SerializedName("mailing_city")
    String mailingCity;

    @SerializedName("Relationship_With_McAfee")
    String RelationshipWithMcAfee;

    @SerializedName("mailing_country_default")
    String mailingCountryDefault;

    @SerializedName("mailing_address")
    String mailingAddress;

    @SerializedName("mailing_zip")
    String mailingZip;

    @SerializedName("country_of_residence")
    String countryOfResidence;

    @SerializedName("contact_fullName")
    String contactFullName;

    @SerializedName("mailing_country")
    String mailingCountry;

    @SerializedName("contact_phone")
    String contactPhone;

    @SerializedName("Additional_Informations")
    String AdditionalInformations;

    @SerializedName("Type_of_Product")
    String TypeOfProduct;

    @SerializedName("mailing_type")
    String mailingType;

    @SerializedName("Type_of_Request")
    String TypeOfRequest;

    @SerializedName("Type_of_Communications")
    String TypeOfCommunications;

    @SerializedName("contact_mail")
    String contactMail;

    @SerializedName("Type_of_Employment")
    String TypeOfEmployment;

    @SerializedName("mailing_company")
    String mailingCompany;

    @SerializedName("mailing_state")
    String mailingState;

    /**
     * Each getter returns the stored reference as is, null when the matching setter was never
     * called.
     */
    public String getAdditionalInformations() {
        return AdditionalInformations;
    }

    public String getContactFullName() {
        return contactFullName;
    }

    public String getContactMail() {
        return contactMail;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getCountryOfResidence() {
        return countryOfResidence;
    }

    public String getMailingAddress() {
        return mailingAddress;
    }

    public String getMailingCity() {
        return mailingCity;
    }

    public String getMailingCompany() {
        return mailingCompany;
    }

    public String getMailingCountry() {
        return mailingCountry;
    }

    public String getMailingCountryDefault() {
        return mailingCountryDefault;
    }

    public String getMailingState() {
        return mailingState;
    }

    public String getMailingType() {
        return mailingType;
    }

    public String getMailingZip() {
        return mailingZip;
    }

    public String getRelationshipWithMcAfee() {
        return RelationshipWithMcAfee;
    }

    public String getTypeOfCommunications() {
        return TypeOfCommunications;
    }

    public String getTypeOfEmployment() {
        return TypeOfEmployment;
    }

    public String getTypeOfProduct() {
        return TypeOfProduct;
    }

    public String getTypeOfRequest() {
        return TypeOfRequest;
    }

    /**
     * The field and the parameter differ only in the case of their first letter, and Java treats
     * them as distinct names, so this assignment writes the field without needing this.
     */
    public void setAdditionalInformations(String additionalInformations) {
        AdditionalInformations = additionalInformations;
    }

    public void setContactFullName(String contactFullName) {
        this.contactFullName = contactFullName;
    }

    public void setContactMail(String contactMail) {
        this.contactMail = contactMail;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setCountryOfResidence(String countryOfResidence) {
        this.countryOfResidence = countryOfResidence;
    }

    public void setMailingAddress(String mailingAddress) {
        this.mailingAddress = mailingAddress;
    }

    public void setMailingCity(String mailingCity) {
        this.mailingCity = mailingCity;
    }

    public void setMailingCompany(String mailingCompany) {
        this.mailingCompany = mailingCompany;
    }

    public void setMailingCountry(String mailingCountry) {
        this.mailingCountry = mailingCountry;
    }

    public void setMailingCountryDefault(String mailingCountryDefault) {
        this.mailingCountryDefault = mailingCountryDefault;
    }

    public void setMailingState(String mailingState) {
        this.mailingState = mailingState;
    }

    public void setMailingType(String mailingType) {
        this.mailingType = mailingType;
    }

    public void setMailingZip(String mailingZip) {
        this.mailingZip = mailingZip;
    }

    /**
     * The same case difference applies here and in the three setters that follow, which is why
     * they also assign without this.
     */
    public void setRelationshipWithMcAfee(String relationshipWithMcAfee) {
        RelationshipWithMcAfee = relationshipWithMcAfee;
    }

    public void setTypeOfCommunications(String typeOfCommunications) {
        TypeOfCommunications = typeOfCommunications;
    }

    public void setTypeOfEmployment(String typeOfEmployment) {
        TypeOfEmployment = typeOfEmployment;
    }

    public void setTypeOfProduct(String typeOfProduct) {
        TypeOfProduct = typeOfProduct;
    }

    public void setTypeOfRequest(String typeOfRequest) {
        TypeOfRequest = typeOfRequest;
    }

    /**
     * Plain string concatenation turns null fields into the text null. Because no nested object is
     * dereferenced, this method cannot throw on an unset field, unlike the toString methods of the
     * device-carrying requests.
     */
    @Override
    @NonNull
    public String toString() {
        return "DeleteAccountRequest{" +
                "mailingCity='" + mailingCity + '\'' +
                ", RelationshipWithMcAfee='" + RelationshipWithMcAfee + '\'' +
                ", mailingCountryDefault='" + mailingCountryDefault + '\'' +
                ", mailingAddress='" + mailingAddress + '\'' +
                ", mailingZip=" + mailingZip +
                ", countryOfResidence='" + countryOfResidence + '\'' +
                ", contactFullName='" + contactFullName + '\'' +
                ", mailingCountry='" + mailingCountry + '\'' +
                ", contactPhone='" + contactPhone + '\'' +
                ", AdditionalInformations='" + AdditionalInformations + '\'' +
                ", TypeOfProduct='" + TypeOfProduct + '\'' +
                ", mailingType='" + mailingType + '\'' +
                ", TypeOfRequest='" + TypeOfRequest + '\'' +
                ", TypeOfCommunications='" + TypeOfCommunications + '\'' +
                ", contactMail='" + contactMail + '\'' +
                ", TypeOfEmployment='" + TypeOfEmployment + '\'' +
                ", mailingCompany='" + mailingCompany + '\'' +
                ", mailingState='" + mailingState + '\'' +
                '}';
    }
}
