/*
 * Posts the current value of the static featureFlag, together with the stored provisioning id and
 * the device id, to the fenrivex feature path under the base from
 * ApiCredentials.getCredential(context, 2). execute stores the callback, then a worker thread
 * builds the FenriVexRequest and the Retrofit client and queues the call. The flag is read on that
 * thread, so it must be assigned before execute for that value to be the one sent. A successful
 * status delivers the untyped body to onSuccess, while other statuses and transport failures go to
 * onError with an empty first argument.
 */
package app.api;

import android.content.Context;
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
import com.zenrivio.safeconnect.framework.retrofit.request.FenriVexRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Sends the ad-tracker feature toggle for this device, carrying featureFlag, to the
 * features/fenrivex endpoint.
 */
public final class FenriVexStatusTask extends RequestTask {
    public Context context;
    /**
     * Read when the reply arrives, so a second execute on this instance before the first reply
     * redirects that reply to the newer callback.
     */
    public ResponseCallback callback;
    /**
     * Shared by all instances and by FenriVexLogsTask. Whatever value is present when a worker
     * thread builds its request is the one sent, and -1 until set.
     */
    public static int featureFlag = -1;
    public FenriVexStatusTask(final Context context) {
        this.context = context;
    }

    public static FenriVexStatusTask create(final Context context) {
        return new FenriVexStatusTask(context);
    }

    @Override
    public void execute(final ResponseCallback callback) {
        this.callback = callback;
        final Thread makeRequest = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The path is appended with no separator, so the credential string must
                    // already carry any slash needed before it.
                    String credentialStore = ApiCredentials.getCredential(context, 2) +
                            "api/v2/app/provision/device/features/fenrivex";

                    // featureFlag is a plain static with no synchronization; a write made before
                    // execute is visible here because Thread.start orders it, but a write made
                    // after start may or may not be seen.
                    final FenriVexRequest fenriVexRequest = new FenriVexRequest(PolicyPreferenceStore.getInstance(context).getUserProvisioningId(),
                            DeviceUtils2.getDeviceId(context),
                            featureFlag);

                    // The serialized request feeds both the debug line and the
                    // ApiClient.createRetrofit call.
                    String logRequest = new Gson().toJson(fenriVexRequest);

                    if ((LoggerFacade.isLoggable("FenriVexStatus", Log.DEBUG)))
                        LoggerFacade.debug("FenriVexStatus", "MSC.RetroAPI.ATB URL = " + credentialStore + ", MSC.RetroAPI.ATB.request = " + logRequest);

                    Retrofit retrofit = ApiClient.createRetrofit(context, credentialStore, logRequest,
                            2);

                    ApiEndpointInterface apiService = retrofit.create(ApiEndpointInterface.class);

                    // Object as the response type means the converter's result is passed on
                    // untyped.
                    final Call<Object> call = apiService.toggleFenriVexFeature(fenriVexRequest);

                    call.enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            if (LoggerFacade.isLoggable("FenriVexStatus", Log.DEBUG))
                                LoggerFacade.debug("FenriVexStatus", "MSC.RetroAPI.ATB.onResponse.posted? " + response.isSuccessful());
                            // Success means a 2xx status, and a null body in that case still
                            // reaches onSuccess.
                            if (response.isSuccessful()) {
                                if (LoggerFacade.isLoggable("FenriVexStatus", Log.DEBUG))
                                    LoggerFacade.debug("FenriVexStatus", "MSC.RetroAPI.ATB.onResponse.response = " + response.body());
                                FenriVexStatusTask.this.callback.onSuccess("", response.body());
                            } else {
                                if (LoggerFacade.isLoggable("FenriVexStatus", Log.ERROR))
                                    LoggerFacade.error("FenriVexStatus", "MSC.RetroAPI.ATB.onResponse.response.code() = " + response.code() + ", response.body() = " + response.message());

                                // Only the reason text is forwarded, and the status code stays in
                                // the log.
                                FenriVexStatusTask.this.callback.onError("", response.message());
                            }
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            if (LoggerFacade.isLoggable("FenriVexStatus", Log.ERROR))
                                LoggerFacade.error("FenriVexStatus", "MSC.RetroAPI.ATB.request failed, error = " + t.getMessage(), t);

                            // The throwable's message, possibly null, is the only detail the
                            // caller receives.
                            FenriVexStatusTask.this.callback.onError("", t.getMessage());
                        }

                    });

                } catch (Exception ex) {
                    // Lookup and client-construction exceptions end here, are logged only when
                    // ERROR is loggable, and are reported to the callback.
                    LoggerFacade.error("FenriVexStatus", "MSC.RetroAPI.ATB.Exception = " + ex.getMessage());
                    // The report is posted to the main thread instead of being called on the
                    // worker thread.
                    new Handler(Looper.getMainLooper()).post(() -> FenriVexStatusTask.this.callback.onError("", ex.getMessage()));
                }
            }
        });
        // Nothing here waits for the thread, so execute returns before the request is even built.
        makeRequest.start();
    }

}
