/*
 * Used when no analytics connector is available: each event only writes a debug line saying it was
 * skipped, and nothing is sent anywhere.
 */
package analytics.crashlytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import crashlytics.Logger;

/**
 * A no-op implementation of {@link CrashlyticsEventListener}.
 *
 */
public class NoOpEventLogger implements CrashlyticsEventListener {
    @Override
    public void onEvent(@NonNull String name, Bundle parameters) {
        Logger.getLogger()
                .debug("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
