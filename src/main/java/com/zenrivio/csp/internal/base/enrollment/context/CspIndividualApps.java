package com.zenrivio.csp.internal.base.enrollment.context;

import org.json.JSONObject;

/**
 * This class holds PP and SDK related information and converts it into JSON.
 */
class CspIndividualApps {
    /**
     * The key names of the nested PP and SDK objects in toJSON.
     */
    private static final String JSON_PP_INFO = "PP";
    private static final String JSON_SDK_INFO = "sdk";
    private CspPPInfo ppInfo;
    private CspSDKInfo sdkInfo;

    public CspIndividualApps(){}
    /**
     * This getter function returns PP info object.
     * @return PP info
     */
    public CspPPInfo getPpInfo() {
        // A null field reads as a fresh empty object, so toJSON always writes both keys even if a
        // setter was given null.
        return ppInfo == null ? new CspPPInfo() : ppInfo;
    }

    /**
     * This getter function returns SDK info object.
     * @return SDK info
     */
    public CspSDKInfo getSdkInfo() {
        return sdkInfo == null ? new CspSDKInfo() : sdkInfo;
    }

    /**
     * This setter function sets PP info object.
     * @param ppInfo PP info
     */
    public void setPpInfo(CspPPInfo ppInfo) {
        this.ppInfo = ppInfo;
    }

    /**
     * This setter function sets SDK info object.
     * @param sdkInfo SDK information
     */
    public void setSdkInfo(CspSDKInfo sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    /**
     * This converts individual apps object into JSON object.
     * @return JSON object
     */
    public JSONObject toJSON(){
        JSONObject jsonObject = new JSONObject();
        // JSON errors are swallowed, so on failure the object keeps only the keys written so far.
        try{
            jsonObject.put(JSON_PP_INFO, getPpInfo().toJSON());
            jsonObject.put(JSON_SDK_INFO, getSdkInfo().toJSON());
        }
        catch (Exception e){}

        return jsonObject;
    }
}
