package app.task;

import com.zenrivio.safeconnect.framework.retrofit.request.BaseRequest;

/** One backend call; the task kinds that need an id or a request body override the matching method. */
public abstract class RequestTask {
    public abstract void execute(ResponseCallback callback);

    public void executeWithProvisioningId(ResponseCallback callback, String provisioningId) {
    }

    public void executeRequest(ResponseCallback callback, BaseRequest request) {
    }

    public void post(ResponseCallback callback, BaseRequest request) {
    }
}
