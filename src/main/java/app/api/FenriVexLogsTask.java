/*
 * Fetches FenriVex log data for this device. execute starts a thread that builds a FenriVexRequest
 * from the stored provisioning id, the device id and the shared FenriVexStatusTask.featureFlag,
 * then queues it with Retrofit to the fenrivex/data path under the base from
 * ApiCredentials.getCredential(context, 2). A successful status passes the parsed
 * FenriVexLogsResponse to onSuccess, and other statuses and transport failures reach onError with
 * an empty first argument and the message. Exceptions while building the request or client are
 * posted to the main thread as onError.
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
import com.zenrivio.safeconnect.framework.retrofit.response.FenriVexLogsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class FenriVexLogsTask extends RequestTask {
    public Context context;
    /**
     * Read when the reply arrives, not when the call is queued, so the last callback assigned on
     * this instance receives any pending reply.
     */
    public ResponseCallback callback;

    public FenriVexLogsTask(final Context context) {
        this.context = context;
    }

    public static FenriVexLogsTask create(final Context context) {
        return new FenriVexLogsTask(context);
    }

    @Override
    public void execute(final ResponseCallback callback) {
        this.callback = callback;
        final Thread makeRequest = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same base and index as FenriVexStatusTask, with /data appended to its path.
                    String credentialStore = ApiCredentials.getCredential(context, 2) +
                            "api/v2/app/provision/device/features/fenrivex/data";

                    // The flag is read from the static FenriVexStatusTask.featureFlag when this
                    // thread runs. It carries whatever value was set there last, or -1 if nothing
                    // has set it.
                    final FenriVexRequest fenriVexRequest = new FenriVexRequest(PolicyPreferenceStore.getInstance(context).getUserProvisioningId(),
                            DeviceUtils2.getDeviceId(context),
                            FenriVexStatusTask.featureFlag);

                    // The JSON is used for the debug line and also handed to
                    // ApiClient.createRetrofit.
                    String logRequest = new Gson().toJson(fenriVexRequest);

                    if ((LoggerFacade.isLoggable("FenriVexLogs", Log.DEBUG)))
                        LoggerFacade.debug("FenriVexLogs", "MSC.RetroAPI.ATB URL = " + credentialStore + ", MSC.RetroAPI.ATB.request = " + logRequest);

                    // Both the credential index above and this last argument are 2, as in
                    // FenriVexStatusTask, where the registration tasks use 1 for both.
                    Retrofit retrofit = ApiClient.createRetrofit(context, credentialStore, logRequest,
                            2);

                    ApiEndpointInterface apiService = retrofit.create(ApiEndpointInterface.class);

                    // The typed response means a body the converter cannot map ends in onFailure
                    // rather than onSuccess.
                    final Call<FenriVexLogsResponse> call = apiService.getFenriVexLog(fenriVexRequest);

                    call.enqueue(new Callback<FenriVexLogsResponse>() {
                        @Override
                        public void onResponse(Call<FenriVexLogsResponse> call, Response<FenriVexLogsResponse> response) {
                            if (LoggerFacade.isLoggable("FenriVexLogs", Log.DEBUG))
                                LoggerFacade.debug("FenriVexLogs", "MSC.RetroAPI.ATB.onResponse.posted? " + response.isSuccessful());
                            // A 2xx status with an empty body passes null to onSuccess.
                            if (response.isSuccessful()) {
                                if (LoggerFacade.isLoggable("FenriVexLogs", Log.DEBUG))
                                    LoggerFacade.debug("FenriVexLogs", "MSC.RetroAPI.ATB.onResponse.response = " + response.body());
                                FenriVexLogsTask.this.callback.onSuccess("", response.body());
                            } else {
                                if (LoggerFacade.isLoggable("FenriVexLogs", Log.ERROR))
                                    LoggerFacade.error("FenriVexLogs", "MSC.RetroAPI.ATB.onResponse.response.code() = " + response.code() + ", response.body() = " + response.message());

                                // The status code is only logged, and the callback sees an empty
                                // first argument plus the reason text.
                                FenriVexLogsTask.this.callback.onError("", response.message());
                            }
                        }

                        @Override
                        public void onFailure(Call<FenriVexLogsResponse> call, Throwable t) {
                            if (LoggerFacade.isLoggable("FenriVexLogs", Log.ERROR))
                                LoggerFacade.error("FenriVexLogs", "MSC.RetroAPI.ATB.request failed, error = " + t.getMessage(), t);

                            // A throwable without a message gives onError a null second argument.
                            FenriVexLogsTask.this.callback.onError("", t.getMessage());
                        }

                    });

                } catch (Exception ex) {
                    LoggerFacade.error("FenriVexLogs", "MSC.RetroAPI.ATB.Exception = " + ex.getMessage());
                    // Setup failures happen on the worker thread and are posted to the main
                    // looper.
                    new Handler(Looper.getMainLooper()).post(() -> FenriVexLogsTask.this.callback.onError("", ex.getMessage()));
                }
            }
        });
        // Returns immediately, and the flag value sent is whichever one the worker thread reads
        // after this start.
        makeRequest.start();
    }

}
