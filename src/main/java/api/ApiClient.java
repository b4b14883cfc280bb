/*
 * Builds per-call Retrofit clients whose OkHttp interceptor changes every outgoing request.
 * createRetrofit adds an authContext query parameter, which encryptChallenge computes once before
 * the client is made. createDeleteAccountRetrofit adds an x-api-key header read from the stored
 * policy preferences. Both finish in build, which sets the base URL and posts Retrofit callbacks
 * through a main-looper Handler. The challenge's timestamp is therefore the moment the client was
 * created, not the moment each request is sent.
 */
package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.logging.LoggerFacade;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.framework.encryption.AESEncryption;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for one call: its base is the call's full URL, answers come back on
 * the main looper. Registration (1) and backend (2) calls carry an authContext challenge.
 */
public final class ApiClient {
    private static final String TAG = "ApiClient";

    private ApiClient() {
    }

    public static Retrofit createRetrofit(Context context, String url, String json, int credType) {
        // Computed once here, so every request made through this client reuses the same challenge
        // string and timestamp.
        final String challenge = encryptChallenge(context, url, json, credType);
        // A null challenge (no secret, or encryption failed) leaves the request unchanged.
        // Otherwise the value, already URL-encoded, is added as an encoded query parameter so
        // OkHttp does not encode it a second time.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(challenge == null
                ? chain.request()
                : chain.request().newBuilder().url(chain.request().url().newBuilder()
                        .addEncodedQueryParameter("authContext", challenge).build()).build())).build();
        return build(url, client);
    }

    public static Retrofit createDeleteAccountRetrofit(Context context, String url) {
        // Read once when the client is built, so a key stored later only takes effect on a new
        // client.
        final String apiKey = PolicyPreferenceStore.getInstance(context).getDeleteAccountApiKey();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("x-api-key", apiKey).build())).build();
        return build(url, client);
    }

    private static Retrofit build(String url, OkHttpClient client) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit needs a base URL ending in '/', so one is appended if missing: '…/v1' becomes
        // '…/v1/'. The callback executor makes enqueue callbacks run on the main thread.
        return new Retrofit.Builder().baseUrl(url.endsWith("/") ? url : url + "/").client(client)
                .addConverterFactory(GsonConverterFactory.create()).callbackExecutor(mainHandler::post).build();
    }

    /**
     * The time and a SHA-256 of URL and body, encrypted under the registration or backend API
     * secret and salt; URL-encoded, or null without a secret.
     */
    public static String encryptChallenge(Context context, String url, String body, int credType) {
        PolicyPreferenceStore store = PolicyPreferenceStore.getInstance(context);
        // Type 1 picks the registration secret and type 2 the product secret. Any other type gets
        // an empty secret and so returns null below.
        String secret = credType == 1 ? store.getMscRegApiSecret() : credType == 2 ? store.getMscProdApiSecret() : "";
        // Any type other than 1 takes the product salt; the salt only matters once a secret has
        // been found.
        String salt = credType == 1 ? store.getMscRegApiSalt() : store.getMscProdApiSalt();
        // Returning null here makes createRetrofit send requests without authContext.
        if (secret == null || secret.isEmpty()) {
            return null;
        }
        try {
            StringBuilder hash = new StringBuilder();
            // Hashes the URL and body joined as UTF-8 text and writes each byte as two lowercase
            // hex digits, giving 64 characters. A null body is joined as the text "null".
            for (byte b : MessageDigest.getInstance("SHA-256").digest((url + body).getBytes(StandardCharsets.UTF_8))) {
                hash.append(String.format("%02x", b));
            }
            // The plaintext is whole seconds since the epoch, a colon, then the hex hash:
            // '<seconds>:<64 hex digits>'.
            String challenge = AESEncryption.encryptWithDerivedKeys(System.currentTimeMillis() / 1000 + ":" + hash, secret, salt, 128);
            // Encoded so the result can go into the query string as an already-encoded parameter.
            return challenge == null ? null : URLEncoder.encode(challenge, "UTF-8");
        } catch (Exception e) {
            // Any exception, from a missing SHA-256 provider to an encryption error, is logged and
            // yields null.
            if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
                LoggerFacade.error(TAG, "encryptChallenge failed: " + e);
            }
            return null;
        }
    }
}
