/*
 * Handles a broadcast whose referrer extra holds a URL-encoded query string, turns it into a
 * key-value map, and parses the utm_content value as JSON. Depending on that JSON's flow_type it
 * saves an aff id and package id, or an activation code, into PolicyPreferenceStore, and saves the
 * flow type whenever the JSON parses. onReceive must run before handleReferrer, because it sets
 * the context field used for every store call.
 */
package com.zenrivio.safeconnect.registration.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.LoggerFacade;

/**
 * Receives the Install Referrer reference shared from the playstore.
 **/
public class InstallRefReceiver extends BroadcastReceiver {
    public final String tag = "InstallRefReceiver";
    /**
     * Set at the start of each onReceive and stays null until then.
     */
    public Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent != null) {
            // 3 is the debug log level
            if (LoggerFacade.isLoggable(tag, Log.DEBUG)) {
                LoggerFacade.debug(tag, "AR, Action: " + intent.getAction());
                LoggerFacade.debug(tag, "AR, DataString: " + intent.getDataString());
                LoggerFacade.debug(tag, "AR, Intent: " + intent.toString());
                LoggerFacade.debug(tag, "AR, Referrer: " + intent.getStringExtra("referrer"));
            }
            // Nothing is handled when the extra is missing or empty, since TextUtils.isEmpty
            // covers both null and "".
            String ref = intent.getStringExtra("referrer");

            if (!TextUtils.isEmpty(ref)) {
                handleReferrer(ref);
            }
        }
    }

    public final void handleReferrer(String referrer) {
        String variableSeparator = "&";
        String valueSepartor = "=";

        // Only these six escapes are decoded, and %3D and %26 become = and & before splitting, so
        // utm_source%3Dplay%26utm_medium%3Dcpc turns into utm_source=play&utm_medium=cpc and then
        // the map {utm_source: play, utm_medium: cpc}.
        String decodedReferrer = referrer.replace("%3A", ":")
                .replace("%2C", ",")
                .replace("%2F", "/")
                .replace("%3B", ";")
                .replace("%3D", "=")
                .replace("%26", "&");

        HashMap<String, String> responseMap = splitToMap(decodedReferrer, valueSepartor, variableSeparator);

        // An empty map, for example when every segment has a single part like a or a=, ends
        // handling without touching stored preferences.
        if (responseMap.size() < 1) {
            LoggerFacade.error(tag, "AR, something wrong in google Analytic data");
            return;
        }

        String sharedId = responseMap.get("utm_content");
        if (LoggerFacade.isLoggable(tag, Log.DEBUG)) {
            LoggerFacade.debug(tag, "AR, utm_source=" + responseMap.get("utm_source"));
            LoggerFacade.debug(tag, "AR, utm_medium=" + responseMap.get("utm_medium"));
            LoggerFacade.debug(tag, "AR, utm_content=" + sharedId);
            LoggerFacade.debug(tag, "AR, utm_campaign=" + responseMap.get("utm_campaign"));
        }
        // The first pass left %7B, %22 and %7D encoded, so %7B%22flow_type%22%3A2%7D still needs
        // this step to become {"flow_type":2}.
        if (sharedId != null) {
            // decoding message
            String decodedUTMContent = sharedId.replace("%7B", "{")
                    .replace("%22", "\"")
                    .replace("%3A", ":")
                    .replace("%2C", ",")
                    .replace("%7D", "}");
            if (LoggerFacade.isLoggable(tag, Log.DEBUG)) {
                LoggerFacade.debug(tag, "AR, content " + decodedUTMContent);
            }
            try {
                JSONObject sharedIdObj = new JSONObject(decodedUTMContent);

                // aff_id falls back to 0 and pkg_id to 558 when missing or JSON null; optInt also
                // yields 0 for a value that is present but not numeric.
                int affId = 0;
                if (sharedIdObj.has("aff_id") && !sharedIdObj.isNull("aff_id")) {
                    affId = sharedIdObj.optInt("aff_id");
                }

                int pkgId = 558;
                if (sharedIdObj.has("pkg_id") && !sharedIdObj.isNull("pkg_id")) {
                    pkgId = sharedIdObj.optInt("pkg_id");
                }

                // A missing flow_type reads as 0 and so selects the id branch below; a missing
                // code reads as an empty string.
                int flowType = sharedIdObj.optInt("flow_type");
                String activationCode = sharedIdObj.optString("code");

                if (LoggerFacade.isLoggable(tag, Log.DEBUG)) {
                    LoggerFacade.debug(tag, "AR, affId = " + affId + ", pkgId = " + pkgId + ", flowType = " + flowType + ", activationCode = " + activationCode);
                }

                // Flow 0 stores the ids, flow 2 stores the activation code, and any other flow
                // stores neither.
                if (flowType == 0) {
                    PolicyPreferenceStore.getInstance(context).setMscAffId(affId);
                    PolicyPreferenceStore.getInstance(context).setMscPkgId(pkgId);
                } else if (flowType == 2) {
                    PolicyPreferenceStore.getInstance(context).setMscActivationCode(activationCode);
                }

                // Saved for every flow value that reaches this point, including ones with no
                // branch above.
                PolicyPreferenceStore.getInstance(context).setMscFlowType(flowType);
            } catch (JSONException e) {
                // Malformed utm_content JSON is logged and nothing is stored, not even the flow
                // type.
                LoggerFacade.error(tag, "AR, error in storing the shareid " + e);
            }
        }
    }

    /**
     * String.split treats both separators as regular expressions, and & and = match literally
     * there. Parts pair up in order, so a=b=c=d adds a to b and c to d, and a later duplicate key
     * overwrites an earlier one.
     */
    public final HashMap<String, String> splitToMap(String str, String valueSepartor, String variableSeparator) {
        String[] response = str.split(variableSeparator);
        HashMap<String, String> responseMap = new HashMap<>();
        for (String variable : response) {
            String[] variableName = variable.split(valueSepartor);
            // A segment with an odd part count such as a, a= (trailing empties are dropped) or
            // a=b=c is skipped, which keeps the i + 1 index inside the array.
            if (variableName.length % 2 != 0) continue; // all the key-value pairs has to be in pairs.
            for (int i = 0; i < variableName.length; i += 2) {
                responseMap.put(variableName[i], variableName[i + 1]);
            }
        }
        return responseMap;
    }


}
