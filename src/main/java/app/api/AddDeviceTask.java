/*
 * Adds this device to an existing registration. executeWithProvisioningId takes a provisioning id
 * from the caller, pairs it with the device identity in an AddDeviceRequest, and sends it with
 * Retrofit to register/device/add under the base from ApiCredentials.getCredential(context, 1). A
 * new thread builds the request and the Retrofit client and then queues the call with enqueue. A
 * successful status passes the untyped body to onSuccess, while a non-success status or a
 * transport failure calls onError with an empty first argument. Exceptions during setup are posted
 * to the main thread as onError.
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
import com.zenrivio.safeconnect.framework.retrofit.request.AddDeviceRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.DeviceRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class AddDeviceTask extends RequestTask {
    public Context context;
    /**
     * Assigned in executeWithProvisioningId and read when the reply arrives, so the most recent
     * assignment on this instance receives every outstanding reply.
     */
    public ResponseCallback callback;

    public AddDeviceTask(Context context) {
        this.context = context;
    }

    public static AddDeviceTask create(Context context) {
        return new AddDeviceTask(context);
    }


    @Override
    public void execute(ResponseCallback callback) {

    }

    @Override
    public void executeWithProvisioningId(ResponseCallback callback, String parameter) {
        this.callback = callback;
        // Copied into a final local so the anonymous Runnable can capture it; no null or format
        // check is made before it goes into the request.
        final String paraPotentialOldPId = parameter;
        Thread makeRequest = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String credentialStore = ApiCredentials.getCredential(context, 1) +
                            "api/v1/register/device/add";

                    final String strDeviceId = DeviceUtils2.getDeviceId(context);
                    final String strOsType = DeviceUtils2.getPlatformName(context);
                    final String strDeviceModel = Build.MODEL;
                    final String strCspClientId = PolicyPreferenceStore.getInstance(context).getCspClientId();

                    DeviceRequest deviceRequest = new DeviceRequest(strDeviceId,
                            strDeviceModel,
                            strOsType,
                            strCspClientId);
                    String strProcessId;
                    // Logs the stored current and previous provisioning ids next to the parameter
                    // for comparison only; neither stored value is placed in the request.
                    if (LoggerFacade.isLoggable("AddDevice", Log.DEBUG)) {
                        LoggerFacade.debug("AddDevice", "process "
                                + "P_id: " + PolicyPreferenceStore.getInstance(context).getUserProvisioningId()
                                + "  para p_id" + paraPotentialOldPId
                                + "  prev_p_id: " + PolicyPreferenceStore.getInstance(context).getUserPreviousProvisioningId());
                    }

                    // The request carries the caller's id, not either stored id logged above, so
                    // the caller decides which provisioning record the device joins.
                    strProcessId = paraPotentialOldPId;
                    AddDeviceRequest addDeviceRequest = new AddDeviceRequest(strProcessId, deviceRequest);

                    // The serialized request is used for the debug line and is passed to
                    // ApiClient.createRetrofit together with the URL.
                    String logRequest = new Gson().toJson(addDeviceRequest);

                    if ((LoggerFacade.isLoggable("AddDevice", Log.DEBUG)))
                        LoggerFacade.debug("AddDevice", "MSC.RetroAPI.AD URL = " + credentialStore + ", MSC.RetroAPI.AD.request = " + logRequest);

                    Retrofit retrofit = ApiClient.createRetrofit(context, credentialStore,
                            logRequest, 1);

                    ApiEndpointInterface apiService = retrofit.create(ApiEndpointInterface.class);

                    // With Object as the response type, whatever the converter produces from the
                    // body is passed on without a concrete class.
                    Call<Object> call = apiService.addDevice(addDeviceRequest);

                    call.enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            if (LoggerFacade.isLoggable("AddDevice", Log.DEBUG))
                                LoggerFacade.debug("AddDevice", "MSC.RetroAPI.AD.onResponse.posted? " + response.isSuccessful());
                            if (response.isSuccessful()) {
                                if (LoggerFacade.isLoggable("AddDevice", Log.DEBUG))
                                    LoggerFacade.debug("AddDevice", "MSC.RetroAPI.AD.onResponse.response = " + response.body());

                                // A successful status with an empty body reaches onSuccess with
                                // null.
                                AddDeviceTask.this.callback.onSuccess("", response.body());
                            } else {
                                if (LoggerFacade.isLoggable("AddDevice", Log.ERROR))
                                    LoggerFacade.error("AddDevice", "MSC.RetroAPI.AD.onResponse.response.code() = " + response.code() + ", response.body() = " + response.message());
                                // Only the HTTP reason text is forwarded; the status code is
                                // logged but not passed on, so a 409 and a 500 differ to the
                                // callback only by message.
                                AddDeviceTask.this.callback.onError("", response.message());
                            }
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable throwable) {
                            if (LoggerFacade.isLoggable("AddDevice", Log.ERROR))
                                LoggerFacade.error("AddDevice", "MSC.RetroAPI.AD.request failed, error = " + throwable.getMessage(), throwable);
                            // Transport failures use the same empty first argument, so callers
                            // cannot tell them apart from HTTP errors by that argument.
                            AddDeviceTask.this.callback.onError("", throwable.getMessage());
                        }

                    });

                } catch (Exception ex) {
                    LoggerFacade.error("AddDevice", "MSC.RetroAPI.AD.Exception = " + ex.getMessage());
                    // Setup failures are posted to the main looper rather than called on the
                    // worker thread.
                    new Handler(Looper.getMainLooper()).post(() -> AddDeviceTask.this.callback.onError("", ex.getMessage()));
                }
            }
        });
        // The method returns before any network work has finished.
        makeRequest.start();
    }
}
