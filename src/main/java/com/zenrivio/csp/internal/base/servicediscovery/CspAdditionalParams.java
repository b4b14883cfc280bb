/*
 * Holds four optional string settings for a service entry and converts them to and from JSON under
 * the keys retry_type, http_method, randomize and extra_info. Both loadFromJson forms go through
 * loadValues, which reads each key with a fresh CspJsonSerializer. toJSON writes the same keys
 * back out.
 */
package com.zenrivio.csp.internal.base.servicediscovery;

import com.zenrivio.csp.common.api.exception.CspGeneralException;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.serializer.CspJsonSerializer;

import org.json.JSONObject;

/**
 * Maintain additional parameters for retry and other service related functionalities.
 */
public class CspAdditionalParams {

    private static final String TAG = CspAdditionalParams.class.getSimpleName();
    private static final String RETRY_TYPE = "retry_type";
    private static final String HTTP_METHOD = "http_method";
    private static final String RANDOMIZATION_ENABLED = "randomize";
    private static final String EXTRA_INFO = "extra_info";

    private String retryType;
    private String httpMethod;
    private String doRandomize;
    private String extraInfo;

    public String getDoRandomize() {
        return doRandomize;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public JSONObject getJsonObject() {
        return new JSONObject();
    }

    public String getRetryType() {
        return retryType;
    }

    public void setDoRandomize(String doRandomize) {
        this.doRandomize = doRandomize;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setRetryType(String retryType) {
        this.retryType = retryType;
    }

    /**
     * Returns a new serializer on every call, so separate loads never share parsed state.
     */
    public CspJsonSerializer getCspJsonSerializer() {
        return new CspJsonSerializer();
    }

    public void loadFromJson(JSONObject object) {
        loadValues(object, getCspJsonSerializer());
    }

    public void loadFromJson(String strJson) {
        final CspJsonSerializer serializer = getCspJsonSerializer();
        try {
            // On unparsable text the failure is only logged and the current field values are kept.
            serializer.loadJSON(strJson, false);
            loadValues(serializer.getJsonObject(), serializer);
        } catch (CspGeneralException e) {
            Tracer.e(TAG, "Exception in loading json : " + strJson);
        }
    }

    private void loadValues(JSONObject object, CspJsonSerializer serializer) {
        try {
            serializer.loadJSON(object);
            // A missing key sets its field to null, since the single-argument extractor returns
            // null. Present values of any type are stored as text, so randomize: true becomes
            // "true".
            setRetryType(serializer.extractStringFromJSON(RETRY_TYPE));
            setHttpMethod(serializer.extractStringFromJSON(HTTP_METHOD));
            setDoRandomize(serializer.extractStringFromJSON(RANDOMIZATION_ENABLED));
            setExtraInfo(serializer.extractStringFromJSON(EXTRA_INFO));
        } catch (CspGeneralException e) {
            Tracer.e(TAG, "Exception in loadCspAdditionalParams :" + e.getMessage());
        }
    }

    public JSONObject toJSON() {
        // getJsonObject supplies a fresh empty object, so each call builds independent output.
        JSONObject object = getJsonObject();
        try {
            // JSONObject.put with a null value removes the key, so unset fields are left out of
            // the output.
            object.put(RETRY_TYPE, getRetryType());
            object.put(HTTP_METHOD, getHttpMethod());
            object.put(RANDOMIZATION_ENABLED, getDoRandomize());
            object.put(EXTRA_INFO, getExtraInfo());
        } catch (Exception e) {
            Tracer.e(TAG, "Exception in toJSON()" + e.getMessage());
        }
        return object;
    }

}
