/*
 * Asks the server for EULA and privacy policy information on a background thread and hands the
 * parsed array of responses to a ResponseCallback. execute stores the callback and starts a
 * thread. The thread builds the URL from the base credential and fills an EulaInfoRequest from
 * stored preference ids and the device locale. It then logs the request's JSON form and enqueues a
 * Retrofit call. The enqueued call reports success with the response body, or failure with a
 * message, and always passes an empty string as the first argument. Exceptions thrown while the
 * request is being built are reported through a main-thread Handler instead.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.zenrivio.safeconnect.framework.retrofit.ApiEndpointInterface;
import com.zenrivio.safeconnect.framework.retrofit.request.EulaInfoRequest;
import com.zenrivio.safeconnect.framework.retrofit.response.EulaInfoResponse;

import api.ApiClient;
import api.ApiCredentials;
import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.task.RequestTask;
import app.task.ResponseCallback;

public final class EulaInfoFetcher extends RequestTask {

    private static final String TAG = "EulaInfo";

    /**
     * Application context used for every preference, locale and credential lookup; it is held as
     * long as this task object lives.
     */
    private Context context;
    private ResponseCallback callback;

    public EulaInfoFetcher(Context context) {
        this.context = context;
    }

    /**
     * Only wraps the constructor; each call gives a fresh task with no callback set until execute
     * runs.
     */
    public static EulaInfoFetcher newInstance(Context context) {
        return new EulaInfoFetcher(context);
    }

    @Override
    public void execute(ResponseCallback callback) {
        this.callback = callback;
        // A new plain thread is started per execute call, so preference reads and client setup
        // stay off the caller's thread. The thread finishes as soon as the call is enqueued,
        // because enqueue returns without waiting for the response.
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // No separator is inserted, so the value from getCredential must
                            // already end with one for the path to join correctly. If
                            // getCredential throws, the catch block below reports the exception to
                            // the callback.
                            String EULA_INFO_URL =
                                    ApiCredentials.getCredential(context, 2)
                                            + "api/v1/app/eula/info";
                            // Both documents are asked for in one request, each paired with the
                            // NoContent option. The reply is typed as an array to match
                            // Call<EulaInfoResponse[]> below.
                            EulaInfoRequest.LegalTypes[] legalTypes =
                                    new EulaInfoRequest.LegalTypes[] {
                                            new EulaInfoRequest.LegalTypes("EULA", "NoContent"),
                                            new EulaInfoRequest.LegalTypes("PRIVACYPOLICY", "NoContent")
                                    };
                            // String.valueOf turns the stored MscAffId and MscPkgId values into
                            // text. The fifth argument is left null, and the last one fixes the
                            // text ProductInstallation.
                            EulaInfoRequest eulaInfoRequest =
                                    new EulaInfoRequest(
                                            legalTypes,
                                            String.valueOf(
                                                    PolicyPreferenceStore.getInstance(context)
                                                            .getMscAffId()),
                                            String.valueOf(
                                                    PolicyPreferenceStore.getInstance(context)
                                                            .getMscPkgId()),
                                            DeviceUtils2.getLocaleCode(context),
                                            null,
                                            "ProductInstallation");

                            // The Gson text serves both the debug log and the request string
                            // handed to createRetrofit, while the typed request object itself is
                            // what getEulaInfo sends.
                            String request = new Gson().toJson(eulaInfoRequest);
                            // The isLoggable check skips building the long log string when debug
                            // logging is off.
                            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                LoggerFacade.debug(
                                        TAG,
                                        "MSC.RetroAPI."
                                                + TAG
                                                + " URL = "
                                                + EULA_INFO_URL
                                                + ", MSC.RetroAPI."
                                                + TAG
                                                + ".request = "
                                                + request);
                            }

                            // A Retrofit instance is built for this one URL and request and then
                            // turned into the endpoint interface. Nothing in this class reuses it
                            // across calls.
                            ApiEndpointInterface apiService =
                                    ApiClient.createRetrofit(
                                            context,
                                            EULA_INFO_URL,
                                            request,
                                            2)
                                            .create(ApiEndpointInterface.class);

                            Call<EulaInfoResponse[]> call = apiService.getEulaInfo(eulaInfoRequest);
                            call.enqueue(
                                    new Callback<EulaInfoResponse[]>() {
                                        @Override
                                        public void onResponse(
                                                Call<EulaInfoResponse[]> call,
                                                Response<EulaInfoResponse[]> response) {
                                            if (LoggerFacade.isLoggable(
                                                    TAG, Log.DEBUG)) {
                                                LoggerFacade.debug(
                                                        TAG,
                                                        "MSC.RetroAPI."
                                                                + TAG
                                                                + ".onResponse.posted? "
                                                                + response.isSuccessful());
                                            }
                                            // isSuccessful is true only for 2xx status codes. Any
                                            // other status, such as 404, goes to the else branch,
                                            // which forwards just the HTTP reason phrase.
                                            if (response.isSuccessful()) {
                                                if (LoggerFacade.isLoggable(
                                                        TAG, Log.DEBUG)) {
                                                    LoggerFacade.debug(
                                                            TAG,
                                                            "MSC.RetroAPI."
                                                                    + TAG
                                                                    + ".onResponse.response = "
                                                                    + response.body());
                                                }
                                                // The parsed response array is passed on unchanged,
                                                // with an empty string as the first argument.
                                                callback.onSuccess("", response.body());
                                            } else {
                                                if (LoggerFacade.isLoggable(
                                                        TAG, Log.ERROR)) {
                                                    LoggerFacade.error(
                                                            TAG,
                                                            "MSC.RetroAPI."
                                                                    + TAG
                                                                    + ".onResponse.response.code() = "
                                                                    + response.code()
                                                                    + ", response.body() = "
                                                                    + response.message());
                                                }
                                                callback.onError("", response.message());
                                            }
                                        }

                                        // Retrofit calls this for transport problems such as no
                                        // connection, or a body that cannot be converted, and not
                                        // for HTTP error codes. Only the throwable's message
                                        // reaches the callback.
                                        @Override
                                        public void onFailure(
                                                Call<EulaInfoResponse[]> call, Throwable t) {
                                            if (LoggerFacade.isLoggable(
                                                    TAG, Log.ERROR)) {
                                                LoggerFacade.error(
                                                        TAG,
                                                        "MSC.RetroAPI."
                                                                + TAG
                                                                + ".request failed, error = "
                                                                + t.getMessage(),
                                                        t);
                                            }
                                            callback.onError("", t.getMessage());
                                        }
                                    });
                        } catch (Exception e) {
                            LoggerFacade.error(
                                    TAG,
                                    "MSC.RetroAPI." + TAG + ".Exception = " + e.getMessage());
                            // Failures before the call is enqueued are posted to the main looper,
                            // so in this path the callback runs on the main thread and not on the
                            // worker thread. e.getMessage() can be null, and that null is passed
                            // on as the message.
                            new Handler(Looper.getMainLooper()).post(() -> callback.onError("", e.getMessage()));
                        }
                    }
                });

        thread.start();
    }
}
