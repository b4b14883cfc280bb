/*
 * Sends the stored device's display name, platform name and client id to the provisioning device
 * endpoint, and reports the outcome to a ResponseCallback. execute keeps the listener and starts a
 * worker thread. That thread builds an UpdateDeviceRequest wrapping a DeviceRequest, logs its JSON
 * and enqueues it through Retrofit. Server results reach the listener from the Retrofit callbacks;
 * exceptions raised before the enqueue are posted to it on the main thread.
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

import com.google.gson.Gson;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.framework.retrofit.ApiEndpointInterface;
import com.zenrivio.safeconnect.framework.retrofit.request.DeviceRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.UpdateDeviceRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.task.RequestTask;
import app.task.ResponseCallback;

public final class UpdateDeviceTask extends RequestTask {

    public Context context;
    /**
     * Assigned in execute before the thread starts, so the worker and both callbacks report to
     * that call's listener.
     */
    public ResponseCallback listener;

    public UpdateDeviceTask(Context context) {
        this.context = context;
    }

    public static UpdateDeviceTask create(Context context) {
        return new UpdateDeviceTask(context);
    }

    @Override
    public void execute(ResponseCallback listener) {
        this.listener = listener;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The base from credential index 2 is joined directly to a path that itself
                    // ends in a slash.
                    String udUrl = ApiCredentials.getCredential(context, 2) + "api/v1/app/provision/device/";
                    // The device id, display name and client id are read from the store when the
                    // thread runs; the platform name comes from DeviceUtils2.
                    DeviceRequest deviceObject = new DeviceRequest(PolicyPreferenceStore.getInstance(context).getDeviceIdToModify(), PolicyPreferenceStore.getInstance(context).getDeviceDisplayName(), DeviceUtils2.getPlatformName(context), PolicyPreferenceStore.getInstance(context).getCspClientId());
                    // The provisioning id sits beside the nested device object in the outer
                    // request.
                    UpdateDeviceRequest udRequestObject = new UpdateDeviceRequest(PolicyPreferenceStore.getInstance(context).getUserProvisioningId(), deviceObject);
                    String request = new Gson().toJson(udRequestObject);
                    if (LoggerFacade.isLoggable("UpdateDevice", Log.DEBUG))
                        LoggerFacade.debug("UpdateDevice", "MSC.RetroAPI.UD URL = " + udUrl + ", MSC.RetroAPI.UD.request = " + request);
                    // The same index 2 is passed here as in the credential lookup, and the
                    // serialized request is used for logging and client setup.
                    ApiEndpointInterface apiService = ApiClient.createRetrofit(context, udUrl, request, 2).create(ApiEndpointInterface.class);
                    Call<Object> ud = apiService.updateDevice(udRequestObject);

                    ud.enqueue(new Callback<Object>() {
                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            if (LoggerFacade.isLoggable("UpdateDevice", Log.ERROR))
                                LoggerFacade.error("UpdateDevice", "MSC.RetroAPI.UD.request failed, error = " + t.getMessage(), t);
                            UpdateDeviceTask.this.listener.onError("", t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            if (LoggerFacade.isLoggable("UpdateDevice", Log.DEBUG))
                                LoggerFacade.debug("UpdateDevice", "MSC.RetroAPI.UD.onResponse.posted? " + response.isSuccessful());

                            // Any 2xx status counts as success and forwards the parsed body; other
                            // statuses forward only the reason phrase.
                            if (response.isSuccessful()) {
                                if (LoggerFacade.isLoggable("UpdateDevice", Log.DEBUG))
                                    LoggerFacade.debug("UpdateDevice", "MSC.RetroAPI.UD.onResponse.response = " + response.body());
                                UpdateDeviceTask.this.listener.onSuccess("", response.body());
                            } else {
                                if (LoggerFacade.isLoggable("UpdateDevice", Log.ERROR))
                                    LoggerFacade.error("UpdateDevice", "MSC.RetroAPI.UD.onResponse.response.code() = " + response.code() + ", response.body() = " + response.message());
                                UpdateDeviceTask.this.listener.onError("", response.message());
                            }
                        }
                    });
                } catch (Exception e) {
                    // Errors before enqueue are logged at every level and passed to the
                    // listener as an error.
                    LoggerFacade.error("UpdateDevice", "MSC.RetroAPI.UD.Exception = " + e.getMessage());
                    // Posting through a main-looper Handler delivers these errors on the main
                    // thread, not on the worker.
                    new Handler(Looper.getMainLooper()).post(() -> UpdateDeviceTask.this.listener.onError("", e.getMessage()));
                }
            }
        });
        thread.start();
    }
}
