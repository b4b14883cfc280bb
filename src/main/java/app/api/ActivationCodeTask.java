/*
 * Registers the device with an activation code. execute starts a worker thread that reads device
 * identity and stored policy values, builds an ActivationCodeRequest, and sends it with Retrofit
 * to the register/code path under the base string from ApiCredentials.getCredential(context, 1).
 * The call is queued with enqueue, so the worker thread finishes once the call is queued and the
 * reply arrives later in the anonymous Callback. A successful HTTP status goes to onSuccess with
 * the parsed body, and a non-success status or a transport failure goes to onError. Exceptions
 * thrown while building the request are posted to the main thread as onError.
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
import com.zenrivio.safeconnect.framework.retrofit.request.ActivationCodeRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.DeviceRequest;
import com.zenrivio.safeconnect.framework.retrofit.response.ActivationCodeResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class ActivationCodeTask extends RequestTask {
    public Context context;
    /**
     * Set at the start of execute and read again when the reply arrives, so calling execute a
     * second time on the same instance before the first reply changes which callback receives that
     * first reply.
     */
    public ResponseCallback callback;

    public ActivationCodeTask(Context context) {
        this.context = context;
    }

    public static ActivationCodeTask create(Context context) {
        return new ActivationCodeTask(context);
    }

    @Override
    public void execute(ResponseCallback callback) {
        this.callback = callback;
        // Preference reads, Gson serialization and Retrofit construction all run synchronously
        // inside this thread, not on the caller's thread; only the network exchange is handed off
        // to enqueue.
        Thread makeRequest = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The path is appended with no separator, so any slash between base and path
                    // must already end the credential string.
                    String credentialStore = ApiCredentials.getCredential(context, 1) +
                            "api/v1/register/code";

                    final String strDeviceId = DeviceUtils2.getDeviceId(context);
                    final String strOsType = DeviceUtils2.getPlatformName(context);
                    final String strDeviceModel = Build.MODEL;
                    final String strCspClientId = PolicyPreferenceStore.getInstance(context).getCspClientId();

                    // The argument order is id, model, OS type, client id, so model comes before
                    // OS type even though they are read in the other order above.
                    DeviceRequest deviceRequest = new DeviceRequest(strDeviceId, strDeviceModel, strOsType, strCspClientId);

                    // formulate the request object
                    final ActivationCodeRequest activationCodeRequest = new ActivationCodeRequest("code",
                            PolicyPreferenceStore.getInstance(context).getMscAffId(),
                            PolicyPreferenceStore.getInstance(context).getMscActivationCode(),
                            DeviceUtils2.getLocaleCode(context),
                            PolicyPreferenceStore.getInstance(context).getSubscriptionType(),
                            PolicyPreferenceStore.getInstance(context).getCspAppId(), deviceRequest);

                    // The same JSON string feeds the debug log and is also passed to
                    // ApiClient.createRetrofit, while the Call itself is given the request object.
                    String logRequest = new Gson().toJson(activationCodeRequest);

                    // The message, which includes the stored activation code, is only built when
                    // the ActivationCode tag is loggable at DEBUG.
                    if ((LoggerFacade.isLoggable("ActivationCode", Log.DEBUG))) {
                        LoggerFacade.debug("ActivationCode", "MSC.RetroAPI.AC URL = " + credentialStore + ", MSC.RetroAPI.AC.request = " + logRequest);
                    }

                    Retrofit retrofit = ApiClient.createRetrofit(context, credentialStore,
                            logRequest, 1);

                    ApiEndpointInterface apiService = retrofit.create(ApiEndpointInterface.class);

                    // Creating the Call sends nothing; the request goes out when enqueue runs
                    // below.
                    Call<ActivationCodeResponse> call = apiService.activationCodeActivation(activationCodeRequest);

                    call.enqueue(new Callback<ActivationCodeResponse>() {
                        @Override
                        public void onResponse(Call<ActivationCodeResponse> call, Response<ActivationCodeResponse> response) {
                            if (LoggerFacade.isLoggable("ActivationCode", Log.DEBUG)) {
                                LoggerFacade.debug("ActivationCode", "MSC.RetroAPI.AC.onResponse.posted? " + response.isSuccessful());
                            }
                            // isSuccessful covers HTTP 200 to 299, and a body that parses to null
                            // in that range is still passed to onSuccess as is.
                            if (response.isSuccessful()) {
                                if (LoggerFacade.isLoggable("ActivationCode", Log.DEBUG)) {
                                    LoggerFacade.debug("ActivationCode", "MSC.RetroAPI.AC.onResponse.response = " + response.body());
                                }

                                ActivationCodeTask.this.callback.onSuccess("", response.body());
                            } else {
                                if (LoggerFacade.isLoggable("ActivationCode", Log.ERROR)) {
                                    LoggerFacade.error("ActivationCode", "MSC.RetroAPI.AC.onResponse.response.code() = " + response.code() + ", response.message() = " + response.message());
                                }
                                // This branch passes the integer status code as the first
                                // argument, where every other error path here passes an empty
                                // string, e.g. onError(404, "Not Found").
                                ActivationCodeTask.this.callback.onError(response.code(), response.message());
                            }
                        }

                        @Override
                        public void onFailure(Call<ActivationCodeResponse> call, Throwable throwable) {
                            if (LoggerFacade.isLoggable("ActivationCode", Log.ERROR)) {
                                LoggerFacade.error("ActivationCode", "MSC.RetroAPI.AC.request failed, error = " + throwable.getMessage(), throwable);
                            }
                            // Transport and conversion errors arrive here, and getMessage may be
                            // null, in which case the callback receives null as its message.
                            ActivationCodeTask.this.callback.onError("", throwable.getMessage());
                        }
                    });
                } catch (Exception ex) {
                    LoggerFacade.error("ActivationCode", "MSC.RetroAPI.AC.Exception = " + ex.getMessage());
                    // Failures before enqueue happen on the worker thread, so the report is posted
                    // to the main looper, e.g. a failing preference lookup becomes onError("",
                    // message) on the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> ActivationCodeTask.this.callback.onError("", ex.getMessage()));
                }

            }
        });
        // execute returns at once, and results only ever arrive through the callback.
        makeRequest.start();
    }
}
