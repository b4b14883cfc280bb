/*
 * Serializable model of one URL with its count, filled by Gson or by hand from a JSON string, and
 * written back to JSON text by getJSONObjectString. A value with both fields set survives a round
 * trip through the two string methods.
 */
package com.zenrivio.safeconnect.framework.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FenriVexUrlData implements Serializable {

    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("count")
    @Expose
    private Integer count;

    /**
     * Returns null instead of throwing when the text is not valid JSON or lacks url or count, so
     * callers must null-check the result.
     */
    public static FenriVexUrlData getFenriVexUrlData(String jsonString){
        FenriVexUrlData data = null;
        try {
            data = new FenriVexUrlData();
            JSONObject json = new JSONObject(jsonString);
            data.setUrl(json.getString("url"));
            data.setCount(json.getInt("count"));
        }catch (JSONException e) {
            data = null;
        }
        return data;
    }

    /**
     * A null url or count is left out of the output, since org.json's put removes a key given
     * null; any JSONException is swallowed and the object built so far is still returned.
     */
    public String getJSONObjectString() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("count", count);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    /**
     * @return The url
     */
    public String getUrl() {
        return url;
    }


    /**
     * @return The count
     */
    public Integer getCount() {
        return count;
    }
    /**
     * @param url The url
     */
    public void setUrl(String url) {
        this.url = url;
    }
    /**
     * @param count The count
     */
    public void setCount(Integer count) {
        this.count = count;
    }
}
