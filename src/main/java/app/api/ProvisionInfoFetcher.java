/*
 * Fetches provisioning information for the stored user provisioning id and this device's id,
 * following the same thread-then-enqueue flow as the other request tasks. execute keeps the
 * callback and starts a thread that builds a ProvisionInfoRequest, logs its JSON and enqueues a
 * Retrofit call. A successful response hands the parsed ProvisionInfoResponse to onSuccess. An
 * HTTP error passes the status code and reason phrase to onError. Transport failures and
 * exceptions while building the request pass only a message.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.zenrivio.safeconnect.framework.retrofit.ApiEndpointInterface;
import com.zenrivio.safeconnect.framework.retrofit.request.ProvisionInfoRequest;
import com.zenrivio.safeconnect.framework.retrofit.response.ProvisionInfoResponse;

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

public final class ProvisionInfoFetcher extends RequestTask {

  private static final String TAG = "ProvisionInfo";

  private Context context;
  private ResponseCallback callback;

  public ProvisionInfoFetcher(Context context) {
    this.context = context;
  }

  public static ProvisionInfoFetcher newInstance(Context context) {
    return new ProvisionInfoFetcher(context);
  }

  @Override
  public void execute(ResponseCallback callback) {
    this.callback = callback;
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // Same credential index and unseparated path concatenation as the EULA info request.
          String PROVISION_INFO_URL = ApiCredentials.getCredential(context, 2) + "api/v1/app/provision/info";
          String deviceId = DeviceUtils2.getDeviceId(context);
          // Both ids are read at call time, and whatever the store and DeviceUtils2 return is sent
          // unchanged.
          ProvisionInfoRequest provisionInfoRequest = new ProvisionInfoRequest(PolicyPreferenceStore.getInstance(context).getUserProvisioningId(), deviceId);
          String request = new Gson().toJson(provisionInfoRequest);
          if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "MSC.RetroAPI.PI URL = " + PROVISION_INFO_URL +
                ", MSC.RetroAPI.PI.request = " + request);
          }

          ApiEndpointInterface apiService =
              ApiClient.createRetrofit(context, PROVISION_INFO_URL, request, 2).create(ApiEndpointInterface.class);

          Call<ProvisionInfoResponse> call = apiService.getProvisionInfo(provisionInfoRequest);
          call.enqueue(new Callback<ProvisionInfoResponse>() {
            @Override
            public void onResponse(Call<ProvisionInfoResponse> call, Response<ProvisionInfoResponse> response) {
              if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "MSC.RetroAPI.PI.onResponse.posted? " + response.isSuccessful());
              }
              if (response.isSuccessful()) {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                  LoggerFacade.debug(TAG, "MSC.RetroAPI.PI.onResponse.response = " + response.body());
                }
                callback.onSuccess("", response.body());
              } else {
                if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
                  LoggerFacade.error(TAG, "MSC.RetroAPI.PI.onResponse.response.code() = " + response.code() + ", response.body() = " + response.message());
                }
                // Unlike the other error paths in these senders, this one passes the HTTP status
                // code as the first argument. A 401 reply, for example, arrives as 401 with its
                // reason phrase, so callers can branch on the code.
                callback.onError(response.code(), response.message());
              }
            }

            @Override
            public void onFailure(Call<ProvisionInfoResponse> call, Throwable t) {
              if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
                LoggerFacade.error(TAG, "MSC.RetroAPI.PI.request failed, error = " + t.getMessage(), t);
              }
              // A transport failure has no status code, so the first argument falls back to an
              // empty string.
              callback.onError("", t.getMessage());
            }
          });
        } catch (Exception e) {
          LoggerFacade.error(TAG, "MSC.RetroAPI.PI.Exception = " + e.getMessage());
          // Posted to the main looper, so this callback runs on the main thread rather than the
          // worker thread.
          new Handler(Looper.getMainLooper()).post(() -> callback.onError("", e.getMessage()));
        }
      }
    });

    thread.start();
  }
}
