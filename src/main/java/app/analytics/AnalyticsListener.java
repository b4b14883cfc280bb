/*
 * Receives connector messages, extracts the event name and parameters, and forwards each event to
 * one of two observers chosen by the event's origin; connect in AnalyticsBridge sets both
 * observers.
 */
package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import connector.AnalyticsConnector;

import java.util.Locale;

import logging.Logger;

import analytics.crashlytics.AnalyticsEventObserver;

public class AnalyticsListener implements AnalyticsConnector.Listener {

    public AnalyticsEventObserver clxHandler;

    public AnalyticsEventObserver defaultHandler;

    public static void dispatch(AnalyticsEventObserver observer, @NonNull String event, @NonNull Bundle data) {
        // Handlers stay null until their setter runs, so events that arrive earlier are dropped.
        if (observer == null) {
            return;
        }
        observer.onAnalyticsEvent(event, data);
    }

    @Override
    public void onMessage(int i, Bundle bundle) {
        Logger.getLogger().verbose(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", i, bundle));
        // Messages with no bundle or no "name" entry are ignored, and a missing "params" bundle
        // becomes an empty one so handlers always receive a non-null Bundle.
        if (bundle != null) {
            String name = bundle.getString("name");
            if (name != null) {
                Bundle params = bundle.getBundle("params");
                if (params == null) {
                    params = new Bundle();
                }
                routeEvent(name, params);
            }
        }
    }

    // Events whose "_o" origin is "clx" go to the clx handler, all others to the default one.
    public final void routeEvent(@NonNull String event, @NonNull Bundle data) {
        dispatch("clx".equals(data.getString("_o")) ? clxHandler : defaultHandler, event, data);
    }

    public void setDefaultHandler(AnalyticsEventObserver analyticsEventObserver) {
        defaultHandler = analyticsEventObserver;
    }

    public void setClxHandler(AnalyticsEventObserver analyticsEventObserver) {
        clxHandler = analyticsEventObserver;
    }
}
