/*
 * Forwards analytics events to a BreadcrumbSink as text breadcrumbs, but only after
 * registerReceiver has supplied a sink; events that arrive before then are dropped. Each event
 * becomes "$A$:" followed by a JSON object holding the event name and a flat object of the
 * bundle's parameters.
 */
package analytics.crashlytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import crashlytics.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import breadcrumbs.AnalyticsEventRegistrar;
import breadcrumbs.BreadcrumbSink;

/**
 * An {@link AnalyticsEventObserver} that forwards
 * app measurement events to Crashlytics as breadcrumbs.
 */
public class BreadcrumbEventLogger implements AnalyticsEventObserver,
        AnalyticsEventRegistrar {

    public BreadcrumbSink breadcrumbReceiver;

    @Override
    public void registerReceiver(BreadcrumbSink sink) {
        this.breadcrumbReceiver = sink;
        Logger.getLogger().debug("Registered Firebase Analytics event receiver for breadcrumbs");
    }

    @Override
    public void onAnalyticsEvent(@NonNull String name, @NonNull Bundle parameters) {
        if (breadcrumbReceiver != null) {
            try {
                breadcrumbReceiver.
                        record("$A$:" + serializeEvent(name, parameters));
            } catch (JSONException e) {
                Logger.getLogger()
                        .warn("Unable to serialize Firebase Analytics event to breadcrumb.");
            }
        }
    }

    /**
     * Example: name "screen_view" with a bundle holding screen="home" gives an object with name
     * "screen_view" and parameters {"screen":"home"}. JSONObject.put throws JSONException for NaN
     * or infinite doubles; onAnalyticsEvent catches it, logs a warning and drops that event.
     */
    @NonNull
    public static String serializeEvent(@NonNull String name, @NonNull Bundle parameters)
            throws JSONException {
        JSONObject object = new JSONObject();
        JSONObject params = new JSONObject();
        for (String key : parameters.keySet()) {
            params.put(key, parameters.get(key));
        }
        object.put("name", name);
        object.put("parameters", params);
        return object.toString();
    }
}
