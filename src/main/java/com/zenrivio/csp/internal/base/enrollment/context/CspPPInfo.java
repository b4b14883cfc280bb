package com.zenrivio.csp.internal.base.enrollment.context;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * This class holds PP related information and converts it into JSON.
 */
class CspPPInfo {
    /**
     * PP parameters share the top level with this key.
     */
    private static final String JSON_KEY_TYPES = "key_types";
    private CspAppKeyTypes appKeyTypes;
    private HashMap<String,String> ppParams;

    public CspPPInfo(){}

    /**
     * This getter function returns App key types.
     * @return AppKeyTypes
     */
    public CspAppKeyTypes getAppKeyTypes() {
        // A null field reads as a fresh empty object, so key_types is always written.
        return appKeyTypes == null ? new CspAppKeyTypes() : appKeyTypes;
    }

    /**
     * This getter function returns ppParams map.
     * @return PP info
     */
    public HashMap<String, String> getPpParams() {
        // When unset, each call returns a new empty map, so entries put into it are not kept.
        return ppParams == null ? new HashMap<String,String>() : ppParams;
    }

    /**
     * This setter method sets appKeyTypes object.
     * @param appKeyTypes App key types
     */
    public void setAppKeyTypes(CspAppKeyTypes appKeyTypes) {
        this.appKeyTypes = appKeyTypes;
    }

    /**
     * This setter method sets PP parameters.
     * @param ppParams PP information
     */
    public void setPpParams(HashMap<String, String> ppParams) {
        this.ppParams = ppParams;
    }

    /**
     * This method converts key types and PP parameters into JSON object.
     * @return JSON object
     */
    public JSONObject toJSON(){
        JSONObject jsonObject = new JSONObject();
        try{
            // key_types is written first. A ppParams entry named "key_types" would replace the
            // nested object, and errors are swallowed.
            jsonObject.put(JSON_KEY_TYPES, getAppKeyTypes().toJSON());

            Set<String> keys = getPpParams().keySet();

            for(String key : keys)
                jsonObject.put(key,getPpParams().get(key));

        }
        catch (Exception e){}
        return jsonObject;
    }
}
