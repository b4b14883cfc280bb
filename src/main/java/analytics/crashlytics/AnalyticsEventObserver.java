package analytics.crashlytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Receives Analytics Events fired by the Firebase Analytics SDK.
 *
 */
public interface AnalyticsEventObserver {

    /**
     * Handler for Analytics Events
     *
     * @param name       Analytics event name (e.g. screen view, clicks)
     * @param parameters Extra information about the event that was fired.
     */
    void onAnalyticsEvent(@NonNull String name, @NonNull Bundle parameters);
}
