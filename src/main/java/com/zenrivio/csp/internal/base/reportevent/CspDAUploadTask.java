package com.zenrivio.csp.internal.base.reportevent;

import android.content.Context;

import com.zenrivio.csp.internal.base.McCSPClientImpl;
import com.zenrivio.csp.internal.base.analytics.AppUploadInfo;
import com.zenrivio.csp.internal.base.analytics.IAnalyticsModel;
import com.zenrivio.csp.internal.base.scheduler.DailyScheduledTask;
import com.zenrivio.csp.internal.base.scheduler.ETaskStatus;
import com.zenrivio.csp.internal.base.scheduler.ETaskType;

/**
 * Uploads the analytics events waiting in the upload store, each app id and event type in turn.
 * It runs as often as the policy asks the next of them to be uploaded; daily while none waits.
 */
public class CspDAUploadTask extends DailyScheduledTask {

    public CspDAUploadTask(Context context) {
        super(context, "CspDAUploadTask", ETaskType.DA_UPLOAD_TASK);
    }

    @Override
    public ETaskStatus execute() {
        IAnalyticsModel model = McCSPClientImpl.getAnalyticsModel();
        if (model == null) {
            return ETaskStatus.TaskSucceeded;
        }
        for (AppUploadInfo app : model.getAllAppsToUpload()) {
            if (!model.upload(app)) {
                return failed(model.getErrorInfo() == null ? null : model.getErrorInfo().getErrorDescription());
            }
        }
        return ETaskStatus.TaskSucceeded;
    }

    @Override
    public long getFrequency() {
        IAnalyticsModel model = McCSPClientImpl.getAnalyticsModel();
        AppUploadInfo next = model == null ? null : model.getNextAppToUpload();
        return next == null ? ONE_DAY : next.getUploadFrequency();
    }
}
