/*
 * Sends an account-deletion request supplied by the caller. executeRequest stores the callback and
 * starts a thread that builds a dedicated client via ApiClient.createDeleteAccountRetrofit for the
 * CreateSR path under the base from ApiCredentials.getCredential(context, 3). It then queues the
 * call with a DeleteAccountCallback, which reads the stored callback back through getCallback.
 * Unlike the registration tasks, the request body comes from the caller instead of being built
 * from device data.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import api.ApiClient;
import api.ApiCredentials;
import app.logging.LoggerFacade;
import app.task.RequestTask;
import app.task.ResponseCallback;
import com.zenrivio.safeconnect.framework.retrofit.ApiEndpointInterface;
import com.zenrivio.safeconnect.framework.retrofit.request.BaseRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.DeleteAccountRequest;
import com.zenrivio.safeconnect.framework.retrofit.response.DeleteAccountResponse;

import retrofit2.Call;
import retrofit2.Retrofit;

public class DeleteAccountTask extends RequestTask {

    public Context context;
    public ResponseCallback callback;

    public DeleteAccountTask(Context context) {
        this.context = context;
    }

    public static DeleteAccountTask create(Context context) {
        return new DeleteAccountTask(context);
    }

    @Override
    public void execute(ResponseCallback callback) {

    }

    @Override
    public void executeRequest(ResponseCallback callback, BaseRequest baseRequest) {
        this.callback = callback;
        // The request must be a DeleteAccountRequest; any other BaseRequest subtype fails the cast
        // below with ClassCastException, which the catch turns into onError.
        final BaseRequest request = baseRequest;
        Thread deleteAccountRequest = new Thread(() -> {
            try {
                String credentialStore = ApiCredentials.getCredential(context, 3) +
                        "Exampleco_gdpr/Custom_API.svc/CreateSR";

                if ((LoggerFacade.isLoggable("DeleteAccount", Log.DEBUG)))
                    LoggerFacade.debug("DeleteAccount", "MSC.RetroAPI.DA URL = " + credentialStore + ", MSC.RetroAPI.DA.request = " + request);

                Retrofit retrofit = ApiClient.createDeleteAccountRetrofit(context, credentialStore);

                ApiEndpointInterface apiService = retrofit.create(ApiEndpointInterface.class);

                Call<DeleteAccountResponse> call = apiService.deleteAccount((DeleteAccountRequest) request);

                // In a lambda, this is the enclosing task and not a Runnable, which is what
                // DeleteAccountCallback needs to reach the callback field.
                call.enqueue(new DeleteAccountCallback(this));
            } catch (Exception ex) {
                if (LoggerFacade.isLoggable("DeleteAccount", Log.ERROR))
                    LoggerFacade.error("DeleteAccount", "MSC.RetroAPI.DA.Exception = " + ex.getMessage());
                // This path uses the captured parameter, while reply paths read the field through
                // getCallback; both point at the same object unless executeRequest is called
                // again.
                new Handler(Looper.getMainLooper()).post(() -> callback.onError("", ex.getMessage()));
            }
        });
        deleteAccountRequest.start();
    }

    /**
     * Returns null if executeRequest has never run on this task.
     */
    public static ResponseCallback getCallback(DeleteAccountTask deleteAccountTask) {
        return deleteAccountTask.callback;
    }
}
