/*
 * Tells the server that the EULA and privacy policy were accepted, using the same
 * thread-then-enqueue flow as the EULA info request. execute stores the callback and starts a
 * thread. The thread reads the stored document versions and client id, builds an
 * EulaTrackingRequest, logs its JSON and posts it through Retrofit. The reply has no body, so
 * success hands a null body to the callback. HTTP errors and transport failures report a message
 * instead, and exceptions while building the request are posted to the main thread.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.zenrivio.safeconnect.framework.retrofit.ApiEndpointInterface;
import com.zenrivio.safeconnect.framework.retrofit.request.EulaTrackingRequest;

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

public final class EulaTrackingSender extends RequestTask {

    private static final String TAG = "EulaTracking";

    private Context context;
    private ResponseCallback callback;

    public EulaTrackingSender(Context context) {
        this.context = context;
    }

    public static EulaTrackingSender newInstance(Context context) {
        return new EulaTrackingSender(context);
    }

    @Override
    public void execute(ResponseCallback callback) {
        this.callback = callback;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same credential index and unseparated concatenation as the EULA info
                    // request; only the path differs.
                    String EULA_TRACKING_URL = ApiCredentials.getCredential(context, 2) + "api/v1/app/eula/track";
                    // Each entry pairs a document type with the version stored for it, so whatever
                    // versions the preference store holds at this moment are the ones reported as
                    // accepted.
                    EulaTrackingRequest.RequestDetails[] requestDetails = new EulaTrackingRequest.RequestDetails[]{

                            new EulaTrackingRequest.RequestDetails("EULA",
                                    PolicyPreferenceStore.getInstance(context)
                                            .getEulaVersion()),
                            new EulaTrackingRequest.RequestDetails("PRIVACYPOLICY",
                                    PolicyPreferenceStore.getInstance(context)
                                            .getPrivacyPolicyVersion())
                    };
                    // Most arguments are fixed strings describing an explicit acceptance made in a
                    // popup. The client id, locale, MscAffId and MscPkgId come from the device and
                    // preferences, and the tenth argument is an empty string.
                    EulaTrackingRequest eulaTrackingRequest = new EulaTrackingRequest(
                            "ClientId",
                            PolicyPreferenceStore.getInstance(context)
                                    .getCspClientId(),
                            "Accepted",
                            "Explicit",
                            "Popup",
                            DeviceUtils2.getLocaleCode(context),
                            "MSC",
                            String.valueOf(PolicyPreferenceStore.getInstance(context)
                                    .getMscAffId()),
                            String.valueOf(PolicyPreferenceStore.getInstance(context)
                                    .getMscPkgId()),
                            "",
                            "ProductInstallation",
                            requestDetails);

                    String request = new Gson().toJson(eulaTrackingRequest);
                    if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                        LoggerFacade.debug(TAG, "MSC.RetroAPI." + TAG + " URL = " + EULA_TRACKING_URL + ", MSC.RetroAPI." + TAG + ".request = " + request);
                    }

                    ApiEndpointInterface apiService =
                            ApiClient.createRetrofit(context, EULA_TRACKING_URL, request, 2)
                                    .create(ApiEndpointInterface.class);

                    // With Call<Void>, Retrofit discards any response body, so only the HTTP
                    // status decides which callback method runs.
                    Call<Void> call = apiService.postEulaTrackingInfo(eulaTrackingRequest);
                    call.enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                LoggerFacade.debug(TAG, "MSC.RetroAPI." + TAG + ".onResponse.posted? " + response.isSuccessful());
                            }
                            if (response.isSuccessful()) {
                                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                                    LoggerFacade.debug(TAG, "MSC.RetroAPI." + TAG + ".onResponse.response = " + response.body());
                                }
                                // A Void call always yields a null body, so onSuccess receives
                                // null here.
                                callback.onSuccess("", response.body());
                            } else {
                                if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
                                    LoggerFacade.error(TAG, "MSC.RetroAPI." + TAG + ".onResponse.response.code() = " + response.code() + ", response.body() = " + response.message());
                                }
                                // Non-2xx status codes end here. Only the reason phrase is
                                // forwarded, not the numeric code.
                                callback.onError("", response.message());
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
                                LoggerFacade.error(TAG, "MSC.RetroAPI." + TAG + ".request failed, error = " + t.getMessage(), t);
                            }
                            callback.onError("", t.getMessage());
                        }
                    });
                } catch (Exception e) {
                    LoggerFacade.error(TAG, "MSC.RetroAPI." + TAG + ".Exception = " + e.getMessage());
                    // Posted to the main looper, so this callback runs on the main thread even
                    // though the exception was caught on the worker thread.
                    new Handler(Looper.getMainLooper()).post(() -> callback.onError("", e.getMessage()));
                }
            }
        });

        thread.start();
    }
}
