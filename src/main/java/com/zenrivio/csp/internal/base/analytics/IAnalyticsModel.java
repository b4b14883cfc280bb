/*
 * Contract for an analytics model: report events, upload an app's queued events, list what awaits
 * upload, and expose error info.
 */
package com.zenrivio.csp.internal.base.analytics;

import com.zenrivio.csp.internal.base.errorexception.CspErrorInfo;

import java.util.ArrayList;

public interface IAnalyticsModel {

    boolean report(AnalyticsEvent event);

    boolean upload(AppUploadInfo appList);

    AppUploadInfo getNextAppToUpload();

    ArrayList<AppUploadInfo> getAllAppsToUpload();

    CspErrorInfo getErrorInfo();

    ArrayList<String> getUniqueApps();
}
