package analytics.crashlytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Listens to Crashlytics family of events.
 *
 */
public interface CrashlyticsEventListener {

    /**
     * Invoked on event occurred in Crashlytics.
     */
    void onEvent(@NonNull String name, Bundle parameters);
}
