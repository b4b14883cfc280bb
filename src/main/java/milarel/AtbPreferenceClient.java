package milarel;

import android.util.Base64;
import android.util.Log;

import com.zenrivio.safeconnect.framework.milarel.TBSetATBPreferenceService;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.logging.LoggerFacade;

/**
 * Sends the ad blocker preference to baseUrl. It computes an HMAC-SHA256 of the JSON form under
 * hmacKey and hands it to ServiceFactory.
 */
public class AtbPreferenceClient {

    private static final String ATB_TUNNEL_BEAR_SERVICE_TAG = "ATBLanriNorService";

    public String hmacKey = "MILAREL_HMAC_KEY";
    public String baseUrl = "http://127.0.0.1:18080/";

    /**
     * Produces {"adblocker":1} or {"adblocker":0}. If put throws, the exception is swallowed and
     * the empty object "{}" is returned.
     */
    public final String buildAdBlockerJson(boolean enabled) {
        JSONObject jsonObject = new JSONObject();
        try {
            if(enabled) {
                jsonObject.put("adblocker", 1);
            } else {
                jsonObject.put("adblocker", 0);
            }
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    /**
     * Returns the Base64 HMAC of the JSON, not the JSON itself. It returns null if the MAC cannot
     * be computed, and sendAtbPreference passes that null on unchanged.
     */
    public final String signedAdBlockerJson(boolean enabled) {
        String jsonString = buildAdBlockerJson(enabled);

        try {
            String hmac = hmacSha256(jsonString, hmacKey);
            return hmac;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Both strings go through getBytes(), the platform default charset (UTF-8 on Android). A
     * 32-byte digest encodes to 44 Base64 characters, and NO_WRAP keeps out a trailing newline.
     */
    public final String hmacSha256(String data, String key) throws Exception {
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), "HmacSHA256");
        sha256_HMAC.init(secret_key);
        byte[] hmacData = sha256_HMAC.doFinal(data.getBytes());
        return Base64.encodeToString(hmacData, Base64.NO_WRAP);
    }

    public interface PreferenceListener {
        void onResult(boolean success);
    }

    /**
     * Sends a request to set the Ad Blocker preference.
     *
     * This method sends a request to the base URL to enable or disable
     * the Ad Blocker feature based on the provided {@code enabled} flag. The request is
     * created with an HMAC signature of the request JSON.
     *
     * @param enabled  {@code true} to enable the Ad Blocker, {@code false} to disable it.
     * @param listener A {@link PreferenceListener} to handle the result of the request.
     */
    public void sendAtbPreference(boolean enabled, PreferenceListener listener) {
        String signedAdBlockerJson = signedAdBlockerJson(enabled);
        // The signature is computed from buildAdBlockerJson, while the body is the
        // AdBlockerRequest built below. Both must keep the same key and the same 0/1 value.
        TBSetATBPreferenceService mTBAPIservice = ServiceFactory.createService(TBSetATBPreferenceService.class, signedAdBlockerJson, baseUrl);
        AdBlockerRequest options = new AdBlockerRequest();
        options.setAdBlocker(enabled ? 1 : 0);

        // Prepare a call to set the ATB preference
        Call<ResponseBody> call = mTBAPIservice.setATBPreference(options);
        // Asynchronous; the method returns before the listener is called. Retrofit on Android runs
        // these callbacks on the main thread.
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (LoggerFacade.isLoggable(ATB_TUNNEL_BEAR_SERVICE_TAG, Log.DEBUG)) {
                    LoggerFacade.debug(ATB_TUNNEL_BEAR_SERVICE_TAG, "onResponse = " + response.body());
                }

                // Retrofit gives a null body for unsuccessful statuses; those report failure.
                if (response.body() != null) {
                    String response_json = response.body().toString();
                    if (LoggerFacade.isLoggable(ATB_TUNNEL_BEAR_SERVICE_TAG, Log.DEBUG)) {
                        LoggerFacade.debug(ATB_TUNNEL_BEAR_SERVICE_TAG, "onResponse = " + response_json);
                    }

                    listener.onResult(true);
                } else {
                    listener.onResult(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String result_message = t.getMessage();
                if (LoggerFacade.isLoggable(ATB_TUNNEL_BEAR_SERVICE_TAG, Log.DEBUG)) {
                    LoggerFacade.debug(ATB_TUNNEL_BEAR_SERVICE_TAG, "onFailure = " + result_message);
                }

                // Network and conversion failures are reported as false.
                listener.onResult(false);
            }
        });

    }
}
