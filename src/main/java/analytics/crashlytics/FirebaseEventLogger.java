/*
 * Sends each Crashlytics event to the AnalyticsConnector given at construction, under the fixed
 * origin "clx", with the parameters passed through unchanged, including null.
 */
package analytics.crashlytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import measurement.AnalyticsConnector;

/**
 * Pipes Crashlytics events to Firebase by sending them to Firebase Analytics.
 */

public class FirebaseEventLogger implements CrashlyticsEventListener {

    @NonNull
    public final AnalyticsConnector analytics;

    public FirebaseEventLogger(@NonNull AnalyticsConnector analytics) {
        this.analytics = analytics;
    }

    @Override
    public void onEvent(@NonNull String name, Bundle parameters) {
        analytics.logEvent("clx", name, parameters);
    }
}
