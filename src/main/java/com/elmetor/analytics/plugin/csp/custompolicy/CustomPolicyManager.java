/*
 * Fetches this app's analytics custom policy from the CSP core service and uses it to initialise
 * Analytics. getCustomPolicy sends a JSON request with the app id and the category "analytics".
 * When the callback reports success with a non-empty policy, decryptConfiguration decrypts it,
 * JsonConfiguration parses it, and both forms go to Analytics.initialize. Every failure along the
 * way is only logged, and only in debug mode.
 */
package com.elmetor.analytics.plugin.csp.custompolicy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elmetor.analytics.configuration.json.JsonConfiguration;
import com.elmetor.analytics.crypto.Decryptor;
import com.elmetor.analytics.framework.Analytics;
import com.elmetor.analytics.framework.exception.InitializationException;
import com.zenrivio.csp.common.api.CspApiClient;
import com.zenrivio.csp.common.interfaces.IResultCallback;
import com.zenrivio.csp.core.CoreAPI;
import com.zenrivio.csp.core.result.GetCustomPolicyResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPolicyManager {
    private final static String TAG = "CustomPolicyManager";

    //get custom policy configuration
    public void getCustomPolicy(final CspApiClient cspApiClient, final Context context,
            final boolean doInitialize) {
        // If a put throws, the error is only logged and the request is still sent with whatever
        // fields were already added.
        JSONObject getCustomPolicyCommand = new JSONObject();
        try {
            getCustomPolicyCommand.put("appid", Analytics.getInstance().getAppId());
            getCustomPolicyCommand.put("category", "analytics");
        } catch (JSONException jsonException) {
            logging(jsonException.getMessage());
        }

        // The result is not returned from this method; all later work happens inside the callback.
        CoreAPI.SERVICES.getCustomPolicy(cspApiClient, getCustomPolicyCommand.toString()).setResultCallback(
        new IResultCallback<GetCustomPolicyResult>() {
            @Override
            public void onResult(GetCustomPolicyResult getCustomPolicyResult) {
                // A failed status or an empty policy does nothing, so Analytics is not initialised
                // from this call.
                if (getCustomPolicyResult.getStatus().isSuccess()) {
                    String cspCustomPolicy = getCustomPolicyResult.getCustomPolicy();
                    if (!TextUtils.isEmpty(cspCustomPolicy)) {
                        try {
                            // The policy arrives encrypted, and the decrypted JSON text is what
                            // the rest of the block uses.
                            String configurationJson = decryptConfiguration(cspCustomPolicy);
                            logging(configurationJson);
                            JsonConfiguration configurationConfig = new JsonConfiguration(configurationJson);
                            //Initialize analytics with custom policy
                            Analytics.getInstance().initialize(context, configurationJson, configurationConfig, doInitialize);
                        } catch (InitializationException exception) {
                            // Only InitializationException is caught here, so it is logged and the
                            // callback ends without initialising.
                            logging(exception.getMessage());
                        }
                    }
                }
            }
        }
        );
    }

    /**
     * Returns null for empty input or when decryption throws any exception; otherwise it returns
     * the decrypted text.
     */
    private String decryptConfiguration(String config) {
        if(TextUtils.isEmpty(config))
            return null;
        try {
            config = new Decryptor().decrypt(config);
        } catch (Exception ex) {
            logging(ex.getMessage());
            return null;
        }
        return config;
    }

    private void logging(String message) {
        // Messages, including the decrypted policy, reach logcat only when Analytics is in debug
        // mode.
        if (Analytics.getInstance().isDebug()) {
            Log.i(TAG, message);
        }
    }
}
