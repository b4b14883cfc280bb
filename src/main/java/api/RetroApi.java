/*
 * Maps each APIType to a RequestTask factory and runs that task with the caller's callback. A
 * fresh task is built for every call, so no task state carries over between calls. The single
 * instance holds only the application context, which every factory receives. Three entry points
 * choose which task method runs: execute for plain calls, executeWithId for calls keyed by a
 * provisioning id, and executeWithRequest for calls that carry a request body.
 */
package api;

import android.content.Context;

import app.api.ActivationCodeTask;
import app.api.AddDeviceTask;
import app.api.AnonymousRegistrationTask;
import app.api.DeleteAccountTask;
import app.api.EulaInfoFetcher;
import app.api.EulaTrackingSender;
import app.api.FeedbackSender;
import app.api.FenriVexLogsTask;
import app.api.FenriVexStatusTask;
import app.api.MigratePurchaseSender;
import app.api.ProvisionInfoFetcher;
import app.api.PurchaseTask;
import app.api.RemoveDeviceTask;
import app.api.UpdateDeviceTask;
import app.task.RequestTask;
import app.task.ResponseCallback;
import com.zenrivio.safeconnect.framework.retrofit.request.BaseRequest;
import com.zenrivio.safeconnect.registration.APIConstants.APIType;

/**
 * Runs one backend call by its type, on a new task each time.
 */
public final class RetroApi {
    private static RetroApi instance;
    private final Context context;

    private RetroApi(Context context) {
        // Keeps the application context so the singleton does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance; the context
     * passed on any later call is ignored.
     */
    public static synchronized RetroApi getInstance(Context context) {
        if (instance == null) {
            instance = new RetroApi(context);
        }
        return instance;
    }

    public void execute(APIType type, ResponseCallback callback) {
        task(type).execute(callback);
    }

    /**
     * The base RequestTask version of this method is empty, so a type whose task does not override
     * it never calls the callback.
     */
    public void executeWithId(APIType type, ResponseCallback callback, String provisioningId) {
        task(type).executeWithProvisioningId(callback, provisioningId);
    }

    public void executeWithRequest(APIType type, ResponseCallback callback, BaseRequest request) {
        // Feedback goes through post. Every other type goes through executeRequest, whose base
        // version also does nothing unless the task overrides it.
        if (type == APIType.POST_FEEDBACK) {
            task(type).post(callback, request);
        } else {
            task(type).executeRequest(callback, request);
        }
    }

    private RequestTask task(APIType type) {
        switch (type) {
            case ACTIVATION_CODE: return ActivationCodeTask.create(context);
            case ADD_DEVICE: return AddDeviceTask.create(context);
            case ANONYMOUS: return AnonymousRegistrationTask.create(context);
            case MIGRATE_PURCHASE: return MigratePurchaseSender.newInstance(context);
            case PURCHASE: return PurchaseTask.create(context);
            case EULA_INFO: return EulaInfoFetcher.newInstance(context);
            case EULA_TRACING: return EulaTrackingSender.newInstance(context);
            case PROVISION_INFO: return ProvisionInfoFetcher.newInstance(context);
            case REMOVE_DEVICE: return RemoveDeviceTask.create(context);
            case UPDATE_DEVICE: return UpdateDeviceTask.create(context);
            case AD_TRACKER_STATUS: return FenriVexStatusTask.create(context);
            case AD_TRACKER_LOGS: return FenriVexLogsTask.create(context);
            case POST_FEEDBACK: return FeedbackSender.newInstance(context);
            // Every type not listed above falls through to the delete-account task.
            default: return DeleteAccountTask.create(context);
        }
    }
}
