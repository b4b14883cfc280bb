package com.zenrivio.csp.internal.base.enrollment.context;

import org.json.JSONObject;

/**
 * This class holds SDK related information and converts it into JSON.
 */
class CspSDKInfo {
    /**
     * sdkParams is emitted under "app_status", not under its own name.
     */
    private static final String JSON_APP_STATUS = "app_status";
    private static final String JSON_FEATURE_STATUS = "feature_status";
    private String sdkParams;
    private String featureStatus;

    public CspSDKInfo(){}

    /**
     * This getter function returns feature status.
     * @return Feature status
     */
    public String getFeatureStatus() {
        // Null reads as "", so both keys are always present as strings.
        return (featureStatus != null)?  featureStatus : "";
    }

    /**
     * This getter function returns SDK parameters.
     * @return SDK parameters
     */
    public String getSdkParams() {
        // Null reads as "" for the same reason.
        return (sdkParams != null) ? sdkParams : "";
    }

    /**
     * This setter function sets features status.
     * @param featureStatus Status of feature
     */
    public void setFeatureStatus(String featureStatus) {
        this.featureStatus = featureStatus;
    }

    /**
     * This setter function sets SDK parameters.
     * @param sdkParams SDK parameters
     */
    public void setSdkParams(String sdkParams) {
        this.sdkParams = sdkParams;
    }

    /**
     * This method converts SDK info and features info into JSON object.
     * @return JSON object
     */
    public JSONObject toJSON(){
        JSONObject jsonObject = new JSONObject();
        try{
            // If this put throws, the exception is swallowed and the object may lack
            // feature_status.
            jsonObject.put(JSON_APP_STATUS, getSdkParams());
            jsonObject.put(JSON_FEATURE_STATUS,getFeatureStatus());
        }
        catch (Exception e){}
        return jsonObject;
    }
}
