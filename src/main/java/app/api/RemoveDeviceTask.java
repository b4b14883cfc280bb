/*
 * Asks the provisioning service to remove the device whose id is stored as the one to modify, and
 * reports the outcome to a ResponseCallback. execute keeps the listener and starts a worker
 * thread. That thread builds a RemoveDeviceRequest from PolicyPreferenceStore, serializes it for
 * logging and client setup, and enqueues it through Retrofit. HTTP results go to the listener from
 * the Retrofit callbacks; exceptions before the enqueue are posted to it on the main thread.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import api.ApiClient;
import api.ApiCredentials;
import app.logging.LoggerFacade;

import com.google.gson.Gson;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import com.zenrivio.safeconnect.framework.retrofit.ApiEndpointInterface;
import com.zenrivio.safeconnect.framework.retrofit.request.RemoveDeviceRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.task.RequestTask;
import app.task.ResponseCallback;

public final class RemoveDeviceTask extends RequestTask {

    public Context context;
    /**
     * Written by execute before the thread starts, so the worker and both callbacks use the
     * listener from that call.
     */
    public ResponseCallback listener;

    public RemoveDeviceTask(Context context) {
        this.context = context;
    }

    public static RemoveDeviceTask create(Context context) {
        return new RemoveDeviceTask(context);
    }

    @Override
    public void execute(ResponseCallback listener) {
        this.listener = listener;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Credential index 2 supplies the base, which is joined to the path with no
                    // separator, so it needs its trailing slash.
                    String rdUrl = ApiCredentials.getCredential(context, 2) + "api/v1/app/provision/device/remove";
                    // Both ids are read when the thread runs, so whatever the store holds at that
                    // moment is what gets removed.
                    RemoveDeviceRequest rdRequestObject = new RemoveDeviceRequest(PolicyPreferenceStore.getInstance(context).getUserProvisioningId(), PolicyPreferenceStore.getInstance(context).getDeviceIdToModify());
                    String request = new Gson().toJson(rdRequestObject);
                    if (LoggerFacade.isLoggable("RemoveDevice", Log.DEBUG))
                        LoggerFacade.debug("RemoveDevice", "MSC.RetroAPI.RD URL = " + rdUrl + ", MSC.RetroAPI.RD.request = " + request);
                    // The index passed here matches the credential index above; the serialized
                    // string feeds only this call and the log.
                    ApiEndpointInterface apiService = ApiClient.createRetrofit(context, rdUrl, request, 2).create(ApiEndpointInterface.class);
                    Call<Object> rd = apiService.removeDevice(rdRequestObject);

                    rd.enqueue(new Callback<Object>() {
                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            if (LoggerFacade.isLoggable("RemoveDevice", Log.ERROR))
                                LoggerFacade.error("RemoveDevice", "MSC.RetroAPI.RD.request failed, error = " + t.getMessage(), t);
                            RemoveDeviceTask.this.listener.onError("", t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            if (LoggerFacade.isLoggable("RemoveDevice", Log.DEBUG))
                                LoggerFacade.debug("RemoveDevice", "MSC.RetroAPI.RD.onResponse.posted? " + response.isSuccessful());

                            // Success means a 2xx status. In that case the parsed body goes to
                            // onSuccess; otherwise only the reason phrase goes to onError.
                            if (response.isSuccessful()) {
                                if (LoggerFacade.isLoggable("RemoveDevice", Log.DEBUG))
                                    LoggerFacade.debug("RemoveDevice", "MSC.RetroAPI.RD.onResponse.response = " + response.body());
                                RemoveDeviceTask.this.listener.onSuccess("", response.body());
                            } else {
                                if (LoggerFacade.isLoggable("RemoveDevice", Log.ERROR))
                                    LoggerFacade.error("RemoveDevice", "MSC.RetroAPI.RD.onResponse.response.code() = " + response.code() + ", response.body() = " + response.message());
                                RemoveDeviceTask.this.listener.onError("", response.message());
                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures before enqueue are logged regardless of log level and passed to
                    // the listener.
                    LoggerFacade.error("RemoveDevice", "MSC.RetroAPI.RD.Exception = " + e.getMessage());
                    // The post makes these errors reach the listener on the main thread rather
                    // than on the worker thread.
                    new Handler(Looper.getMainLooper()).post(() -> RemoveDeviceTask.this.listener.onError("", e.getMessage()));
                }
            }
        });
        // execute returns immediately; the outcome arrives only through the listener.
        thread.start();
    }
}
