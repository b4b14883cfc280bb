/*
 * Handles the reply to the account-deletion call queued by DeleteAccountTask and forwards each
 * outcome to whatever ResponseCallback that task holds when the reply arrives. A successful status
 * logs the result list when one is present and calls onSuccess with the body. Any other status, or
 * a transport failure, calls onError with an empty first argument and the message.
 */
package app.api;

import android.util.Log;

import app.logging.LoggerFacade;
import com.zenrivio.safeconnect.framework.retrofit.response.DeleteAccountResponse;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteAccountCallback implements Callback<DeleteAccountResponse> {

    /**
     * Every outcome reads the callback through DeleteAccountTask.getCallback, so the task's
     * callback field must be set before the call is queued.
     */
    private final DeleteAccountTask task;

    public DeleteAccountCallback(DeleteAccountTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Call<DeleteAccountResponse> call, Response<DeleteAccountResponse> response) {
        if (LoggerFacade.isLoggable("DeleteAccount", Log.DEBUG))
            LoggerFacade.debug("DeleteAccount", "MSC.RetroAPI.DA.onResponse.posted? " + response.isSuccessful());

        if (response.isSuccessful()) {
            DeleteAccountResponse responseBody = response.body();
            List<?> responseStringList = null;
            // A successful status can still carry no body; then the list stays null, nothing is
            // logged and onSuccess receives null.
            if (responseBody != null) {
                responseStringList = responseBody.getResult();
            }

            if (LoggerFacade.isLoggable("DeleteAccount", Log.DEBUG)) {
                if (responseStringList != null) {
                    LoggerFacade.debug("DeleteAccount", "MSC.RetroAPI.DA.onResponse.response = " + Arrays.toString(responseStringList.toArray()));
                }
            }
            DeleteAccountTask.getCallback(task).onSuccess("", responseBody);
            // Returning here keeps the error branch below from also running on a successful reply.
            return;
        }

        if (LoggerFacade.isLoggable("DeleteAccount", Log.ERROR))
            LoggerFacade.error("DeleteAccount", "MSC.RetroAPI.DA.onResponse.response.code() = " + response.code() + ", response.body() = " + response.message());
        DeleteAccountTask.getCallback(task).onError("", response.message());
    }

    @Override
    public void onFailure(Call<DeleteAccountResponse> call, Throwable throwable) {
        if (LoggerFacade.isLoggable("DeleteAccount", Log.ERROR))
            LoggerFacade.error("DeleteAccount", "MSC.RetroAPI.DA.request failed, error = " + throwable.getMessage(), throwable);
        // Transport failures and non-success statuses look alike to the caller apart from the
        // message text.
        DeleteAccountTask.getCallback(task).onError("", throwable.getMessage());
    }

}
