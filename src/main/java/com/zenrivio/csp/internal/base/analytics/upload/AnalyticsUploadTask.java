package com.zenrivio.csp.internal.base.analytics.upload;

import android.content.Context;

import com.zenrivio.csp.common.constants.CspErrorType;
import com.zenrivio.csp.internal.base.McCSPClientImpl;
import com.zenrivio.csp.internal.base.analytics.AnalyticsPolicy;
import com.zenrivio.csp.internal.base.analytics.AppUploadInfo;
import com.zenrivio.csp.internal.base.errorexception.CspErrorInfo;
import com.zenrivio.csp.internal.constants.BooleanMethodReturnType;

/**
 * Uploads an app's stored events. No analytics upload server is configured, so every upload
 * fails with a network error and the events stay stored.
 */
public class AnalyticsUploadTask {

    private CspErrorInfo cspErrorInfo;

    public AnalyticsUploadTask(Context context, AnalyticsPolicy policy) {
    }

    public BooleanMethodReturnType<Boolean> upload(AppUploadInfo appUploadInfo) {
        cspErrorInfo = McCSPClientImpl.buildApiErrorInfo(CspErrorType.NETWORK, "No analytics upload server");
        return new BooleanMethodReturnType<>(false, false);
    }

    public CspErrorInfo getCspErrorInfo() {
        return cspErrorInfo;
    }
}
