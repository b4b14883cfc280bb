/*
 * Performs the registration variant whose request type string is "anonymous", sent to the
 * register/silent path under the base from ApiCredentials.getCredential(context, 1). execute
 * stores the callback and starts a thread that reads device id, platform name, model and stored
 * client id into a DeviceRequest, then combines it with stored affiliate, package, subscription
 * and app values plus the locale. The request is queued with Retrofit, and its reply is routed to
 * onSuccess for a successful status or to onError otherwise. Exceptions before queuing are posted
 * to the main thread as onError. The shape matches the activation-code flow except for the type
 * string and the package id in place of the activation code.
 */
package app.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import api.ApiClient;
import api.ApiCredentials;
import app.logging.LoggerFacade;
import app.network.DeviceUtils2;
import app.task.RequestTask;
import app.task.ResponseCallback;
import com.google.gson.Gson;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.framework.retrofit.ApiEndpointInterface;
import com.zenrivio.safeconnect.framework.retrofit.request.AnonymousRegistrationRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.DeviceRequest;
import com.zenrivio.safeconnect.framework.retrofit.response.AnonymousRegistrationResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class AnonymousRegistrationTask extends RequestTask {

    public Context context;
    /**
     * Read only when the reply arrives, so a later execute on the same instance redirects replies
     * that are still pending.
     */
    public ResponseCallback callback;

    public AnonymousRegistrationTask(Context context) {
        this.context = context;
    }

    public static AnonymousRegistrationTask create(Context context) {
        return new AnonymousRegistrationTask(context);
    }

    @Override
    public void execute(ResponseCallback callback) {
        this.callback = callback;
        Thread makeRequest = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The path is appended with no separator, so the credential string must
                    // already supply any slash before it.
                    String credentialStore = ApiCredentials.getCredential(context, 1) +
                            "api/v1/register/silent";

                    final String strDeviceId = DeviceUtils2.getDeviceId(context);
                    final String strOsType = DeviceUtils2.getPlatformName(context);
                    final String strDeviceModel = Build.MODEL;
                    final String strCspClientId = PolicyPreferenceStore.getInstance(context).getCspClientId();

                    // Argument order is id, model, OS type, client id, with model before OS type.
                    DeviceRequest deviceRequest = new DeviceRequest(strDeviceId,
                            strDeviceModel,
                            strOsType,
                            strCspClientId);

                    // formulate the request object .
                    AnonymousRegistrationRequest anonymousRegistrationRequest =
                            new AnonymousRegistrationRequest("anonymous",
                                    PolicyPreferenceStore.getInstance(context).getMscAffId(),
                                    PolicyPreferenceStore.getInstance(context).getMscPkgId(),
                                    DeviceUtils2.getLocaleCode(context),
                                    PolicyPreferenceStore.getInstance(context).getSubscriptionType(),
                                    PolicyPreferenceStore.getInstance(context).getCspAppId(), deviceRequest);

                    // The request is serialized once for logging and for ApiClient.createRetrofit;
                    // the Call below sends the object, not this string.
                    String logRequest = new Gson().toJson(anonymousRegistrationRequest);

                    if ((LoggerFacade.isLoggable("AnonymousRegistration", Log.DEBUG)))
                        LoggerFacade.debug("AnonymousRegistration", "MSC.RetroAPI.AR URL = " + credentialStore + ", MSC.RetroAPI.AR.request = " + logRequest);

                    // The last argument 1 matches the credential index used above for the base
                    // string.
                    Retrofit retrofit = ApiClient.createRetrofit(context, credentialStore,
                            logRequest, 1);

                    ApiEndpointInterface apiService = retrofit.create(ApiEndpointInterface.class);

                    // Creating the Call sends nothing; enqueue below starts the exchange and
                    // returns immediately.
                    Call<AnonymousRegistrationResponse> call = apiService.anonymousRegistration(anonymousRegistrationRequest);

                    call.enqueue(new Callback<AnonymousRegistrationResponse>() {
                        @Override
                        public void onResponse(Call<AnonymousRegistrationResponse> call, Response<AnonymousRegistrationResponse> response) {
                            if (LoggerFacade.isLoggable("AnonymousRegistration", Log.DEBUG))
                                LoggerFacade.debug("AnonymousRegistration", "MSC.RetroAPI.AR.onResponse.posted? " + response.isSuccessful());
                            // A 2xx status counts as success even if the body converts to null,
                            // and that null is passed to onSuccess.
                            if (response.isSuccessful()) {
                                if (LoggerFacade.isLoggable("AnonymousRegistration", Log.DEBUG))
                                    LoggerFacade.debug("AnonymousRegistration", "MSC.RetroAPI.AR.onResponse.response = " + response.body());
                                AnonymousRegistrationTask.this.callback.onSuccess("", response.body());
                            } else {
                                if (LoggerFacade.isLoggable("AnonymousRegistration", Log.ERROR))
                                    LoggerFacade.error("AnonymousRegistration", "MSC.RetroAPI.AR.onResponse.response.code() = " + response.code() + ", response.body() = " + response.message());
                                // The status code is logged but dropped, and the callback gets an
                                // empty first argument and the reason text only.
                                AnonymousRegistrationTask.this.callback.onError("", response.message());
                            }
                        }

                        @Override
                        public void onFailure(Call<AnonymousRegistrationResponse> call, Throwable throwable) {
                            if (LoggerFacade.isLoggable("AnonymousRegistration", Log.ERROR))
                                LoggerFacade.error("AnonymousRegistration", "MSC.RetroAPI.AR.request failed, error = " + throwable.getMessage(), throwable);
                            // getMessage can be null for some throwables, and that null is passed
                            // through unchanged.
                            AnonymousRegistrationTask.this.callback.onError("", throwable.getMessage());
                        }

                    });

                } catch (Exception ex) {
                    LoggerFacade.error("AnonymousRegistration", "MSC.RetroAPI.AR.Exception = " + ex.getMessage());
                    // Setup exceptions from preference reads, serialization or client construction
                    // are delivered on the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> AnonymousRegistrationTask.this.callback.onError("", ex.getMessage()));
                }
            }
        });
        // Starting the thread is the last step; nothing after it waits for the result.
        makeRequest.start();
    }
}
