// Stand-in for the listener interface of the GetApps install-referrer library (com.miui.referrer),
// which the AppsFlyer SDK refers to but is not part of this build. Only the type is needed: the JVM
// loads it when it verifies AppsFlyer's init; without the library's client class AppsFlyer skips it.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
