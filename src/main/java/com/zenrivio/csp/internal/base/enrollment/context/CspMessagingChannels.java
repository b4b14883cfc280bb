package com.zenrivio.csp.internal.base.enrollment.context;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * This class holds messaging channels related information and converts it into JSON.
 */
class CspMessagingChannels {
    /**
     * Each channel name maps to its value and is written as a top-level JSON key.
     */
    private HashMap<String,String> registeredChannels;

    public CspMessagingChannels(){}

    /**
     * This getter function returns map populated with Messaging channel info.
     * @return Map containing messaging channel info
     */
    public HashMap<String, String> getRegisteredChannels() {
        // When unset, each call returns a new empty map, so entries put into it are not kept.
        return registeredChannels == null ? new HashMap<String,String>() : registeredChannels;
    }

    /**
     * This setter method sets registered messaging channels information.
     * @param registeredChannels Map containing messaging channel info
     */
    public void setRegisteredChannels(HashMap<String, String> registeredChannels) {
        // Keeps the caller's map object, so later changes to it show in toJSON.
        this.registeredChannels = registeredChannels;
    }

    /**
     * This method converts messaging channel information into JSON object.
     * @return Messaging channels info in JSON format
     */
    public JSONObject toJSON(){
        JSONObject jsonObject = new JSONObject();

        try {
            Set<String> keys = getRegisteredChannels().keySet();
            for (String key : keys)
            {
                // With org.json, a null value removes the key, so channels with null values are
                // left out.
                jsonObject.put(key, getRegisteredChannels().get(key));
            }

        }
        catch(Exception e){}

        return jsonObject;
    }
}
