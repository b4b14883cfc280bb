/*
 * Bridges an analytics connector that may arrive later to breadcrumb sinks and an event listener
 * that callers can hold from the start. Until the provider supplies the connector, sinks
 * registered through createListener are queued while the placeholder registrar is active, and
 * events go to the default sink. Once the connector arrives, connect registers an
 * AnalyticsListener, replays the queued sinks into a BreadcrumbEventLogger, and swaps both
 * volatile fields under the object's lock. The wrappers from createListener and createEventSink
 * read those fields on every call, so they follow the swap.
 */
package app.analytics;

import androidx.annotation.NonNull;

import connector.AnalyticsConnector;

import inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.Logger;

import analytics.crashlytics.BreadcrumbEventLogger;
import analytics.crashlytics.CrashlyticsEventListener;
import analytics.crashlytics.FirebaseEventLogger;
import analytics.crashlytics.NoOpEventLogger;
import analytics.crashlytics.TimeoutEventLogger;

import breadcrumbs.AnalyticsEventRegistrar;
import breadcrumbs.BreadcrumbSink;
import breadcrumbs.PendingRegistrar;

public class AnalyticsBridge {

    public final Provider<AnalyticsConnector> analyticsProvider;

    /**
     * Holds sinks registered while the placeholder registrar is active; the list is read once,
     * under the lock, when the connector arrives.
     */
    public final List<BreadcrumbSink> pendingListeners; // guarded by 'this'

    public volatile AnalyticsEventRegistrar listener;

    public volatile CrashlyticsEventListener eventSink;

    public AnalyticsBridge(Provider<AnalyticsConnector> analyticsConnector) {
        // Starts with a PendingRegistrar, which makes createListener queue sinks, and a
        // NoOpEventLogger as the sink used until connection.
        this(analyticsConnector, new PendingRegistrar(), new NoOpEventLogger());
    }

    public AnalyticsBridge(
            Provider<AnalyticsConnector> analyticsConnector, @NonNull AnalyticsEventRegistrar listener, @NonNull CrashlyticsEventListener defaultEventSink) {
        analyticsProvider = analyticsConnector;
        this.listener = listener;
        pendingListeners = new ArrayList<>();
        eventSink = defaultEventSink;
        // Called last so every field is set before the availability callback can run; connect is
        // final, so no subclass override runs from the constructor.
        connect();
    }

    public static AnalyticsConnector.Handle registerListener(
            @NonNull AnalyticsConnector analyticsConnector, @NonNull AnalyticsListener listener) {
        // Tries the "clx" origin first and falls back to "crash"; the method returns null only
        // when both registrations fail.
        AnalyticsConnector.Handle result = analyticsConnector.register("clx", listener);
        if (result == null) {
            Logger.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            result = analyticsConnector.register("crash", listener);
            if (result != null) {
                Logger.getLogger()
                        .warn(
                                "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }
        return result;
    }

    public CrashlyticsEventListener createEventSink() {
        // The lambda reads the volatile field at call time, so the returned listener forwards to
        // the no-op sink before connection and to the timeout logger after it, without callers
        // fetching it again.
        return (e, data) -> eventSink.onEvent(e, data);
    }

    public AnalyticsEventRegistrar createListener() {
        return new AnalyticsEventRegistrar() {
            @Override
            public void register(@NonNull BreadcrumbSink breadcrumbHandler) {
                // Sharing the lock with the swap in connect means a sink is either queued before
                // the replay or registered with the new logger, and is not lost between the two.
                synchronized (AnalyticsBridge.this) {
                    // Listeners registered before the connector is available are replayed later.
                    if (listener instanceof PendingRegistrar) {
                        pendingListeners.add(breadcrumbHandler);
                    }
                    listener.register(breadcrumbHandler);
                }
            }
        };
    }

    public final void connect() {
        analyticsProvider.whenAvailable(
                provider -> {
                    Logger.getLogger().debug("AnalyticsConnector now available.");
                    AnalyticsConnector analyticsConnector = provider.get();
                    FirebaseEventLogger logger = new FirebaseEventLogger(analyticsConnector);
                    AnalyticsListener analyticsListener = new AnalyticsListener();
                    AnalyticsConnector.Handle result = registerListener(analyticsConnector, analyticsListener);
                    // Null means neither origin could be registered, so the bridge keeps the
                    // placeholder registrar and the default sink.
                    if (result == null) {
                        Logger.getLogger()
                                .warn(
                                        "Could not register Firebase Analytics listener; a listener is already"
                                                + " registered.");
                        return;
                    }
                    Logger.getLogger().debug("Registered Firebase Analytics listener.");
                    BreadcrumbEventLogger breadcrumbEventLogger = new BreadcrumbEventLogger();
                    TimeoutEventLogger timeoutEventLogger =
                            new TimeoutEventLogger(
                                    logger, 500, TimeUnit.MILLISECONDS);
                    // Queued sinks are replayed and both fields are swapped in one locked block,
                    // matching the lock taken in createListener's register.
                    synchronized (AnalyticsBridge.this) {
                        for (BreadcrumbSink listener : pendingListeners) {
                            breadcrumbEventLogger.registerReceiver(listener);
                        }
                        analyticsListener.setDefaultHandler(breadcrumbEventLogger);
                        analyticsListener.setClxHandler(timeoutEventLogger);
                        listener = breadcrumbEventLogger;
                        eventSink = timeoutEventLogger;
                    }
                });
    }
}
