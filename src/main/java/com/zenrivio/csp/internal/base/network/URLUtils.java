/*
 * Static helpers that build request URLs without keeping any state. One appends a flat JSON object
 * to a URL as a UTF-8 encoded query string. One fills a URL format template with environment parts
 * read from CspEnvironmentStore. One normalizes a base URL by cutting it at "(" and making sure it
 * ends with a slash.
 */
package com.zenrivio.csp.internal.base.network;

import android.content.Context;

import com.zenrivio.csp.internal.base.environment.CspEnvironmentStore;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.serializer.CspJsonSerializer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class URLUtils {

    private final static String TAG = "URLUtils";

    public static String createGetUrlWithQueryParameters(String url, String queryParameters) {
        String createdUrl = null;
        String queryStr = null;
        JSONObject queryJson;

        if (url == null || queryParameters == null) {
            Tracer.e(TAG, "URL/queryParamenters are null. Please verify. Returning null");
            return null;
        }

        if (url.isEmpty() || queryParameters.isEmpty()) {
            Tracer.e(TAG, "URL/queryParamenters are empty. Please verify. Returning null");
            return null;
        }

        try {
            queryJson = new CspJsonSerializer().getNewJsonObject(queryParameters);
        } catch (JSONException e) {
            Tracer.e(TAG, "Exception parsing json from queryParametersJson");
            return null;
        }

        try {
            Iterator<String> iter = queryJson.keys();
            if (!iter.hasNext())
                return null;
            // The first pair is formatted on its own so the query does not start with "&".
            String firstKey = iter.next();
            String firstKeyValue = queryJson.getString(firstKey);

            queryStr = String.format("%s=%s",
                    URLEncoder.encode(firstKey, "UTF-8"),
                    URLEncoder.encode(firstKeyValue, "UTF-8"));

            while (iter.hasNext()) {
                String key = iter.next();
                String value = queryJson.getString(key);
                queryStr = String.format("%s&%s=%s",
                        queryStr,
                        URLEncoder.encode(key, "UTF-8"),
                        URLEncoder.encode(value, "UTF-8"));
            }
            createdUrl = url + "?" + queryStr;
        } catch (JSONException je) {
            Tracer.e(TAG, "JSONException occurred while getting value from queryJson");
            return null;
        } catch (UnsupportedEncodingException ee) {
            Tracer.e(TAG, "UnsupportedEncodingException occurred while encoding value from queryJson");
            return null;
        }
        return createdUrl;
    }

    /**
     * The url must be a format template with two %s slots, filled with the base and then the
     * domain. For example, env "qa.net" gives ".qa." and "net", env "qa" gives ".qa." and "com",
     * and env "." leaves the base as "." with the domain "com".
     */
    public static String formatURLWithSetEnv(Context context, String url) {
        CspEnvironmentStore CspEnvironmentStore = new CspEnvironmentStore(context);
        String serviceTableEnvBase = CspEnvironmentStore.getEnvironment();
        String serviceEnvBase = serviceTableEnvBase, serviceEnvDomain = null;
        if (serviceTableEnvBase.compareTo(".") != 0) {
            String stEnv[] = serviceTableEnvBase.split("\\.");
            // Only the first two dot-separated parts are used, so "qa.net.x" also gives ".qa." and
            // "net".
            if(stEnv.length > 1)
            {
                serviceEnvBase = "." + stEnv[0] + ".";
                serviceEnvDomain = stEnv[1];
            }
            else
            {
                serviceEnvBase = "." + serviceTableEnvBase + ".";
                serviceEnvDomain = "com";
            }
        }

        // Covers env "." and an empty second part, as in "a..b", by falling back to "com".
        if (null == serviceEnvDomain || (serviceEnvDomain != null && serviceEnvDomain.isEmpty())) {
            serviceEnvDomain = "com";
        }

        return(String.format(url, serviceEnvBase, serviceEnvDomain));
    }

    public static String toURL(String baseURL) {
        if(null == baseURL)
            return "";
        if (baseURL.compareToIgnoreCase("null") == 0)
            return baseURL;
        if (baseURL.isEmpty())
            return baseURL;

        StringBuffer buffer = new StringBuffer();
        int index = baseURL.indexOf("(");
        if (index != -1)
            buffer.append(baseURL.substring(0, index));
        else
            buffer.append(baseURL);
        baseURL = buffer.toString();
        // check if there is a trailing / to the URL
        if (baseURL.charAt(baseURL.length() - 1) != '/') {
            baseURL += "/";
        }
        return baseURL;
    }

}
