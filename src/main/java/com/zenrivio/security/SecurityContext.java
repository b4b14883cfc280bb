/*
 * Static helpers that start the shared Framework with a debug file logger, report on or wait for
 * its initialization, and look up facades for named components. initialize must run before
 * isInitialized can report true. waitUntilInitialized delegates to the Framework's own
 * waitInitialization.
 */
package com.zenrivio.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.zenrivio.android.debug.CompositeLogTree;
import com.zenrivio.android.debug.DebugFileLogger;

import app.component.Component;
import app.component.ComponentManagerDelegate;

import app.diagnostics.AppLogger;

import java.io.InputStream;

import framework.Framework;

import sdk.services.BaseFacadeService;
import sdk.services.DefaultSdkBuilder;

/**
 * An entry point class to initialize the security components.
 *
 */
public final class SecurityContext {

    public interface InitializationCallback {

        void onInitialized();
    }

    public static void initialize(final Context context, final InputStream configPack, final InitializationCallback initializationCallback) {
        DebugFileLogger logger = new DebugFileLogger(context);
        // The logger is enabled only when the app's ApplicationInfo flags mark it debuggable.
        logger.setEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        AppLogger.setLogger(logger);
        CompositeLogTree.INSTANCE.plant(logger);
        // Completion is relayed to initializationCallback. That callback may be null, in which
        // case nothing is notified.
        Framework.getInstance(context).initialize2(new DefaultSdkBuilder(context, configPack), new Framework.InitializedListener() {
            @Override
            public void onInitialized() {
                if (initializationCallback != null) {
                    initializationCallback.onInitialized();
                }
            }
        });
    }

    public static boolean isInitialized(final Context context) {
        return Framework.getInstance(context).isInitialized();
    }

    public static void waitUntilInitialized(final Context context) {
        Framework.getInstance(context).waitInitialization();
    }

    public static ServiceFacade getService(Context context, String serviceName) {
        ComponentManagerDelegate delegate = new ComponentManagerDelegate(context);
        Component service = delegate.getComponent(serviceName);

        // Returns null both when no component has that name and when the component is not a
        // BaseFacadeService.
        if (service instanceof BaseFacadeService) {
            return ((BaseFacadeService) service).getFacade();
        }

        return null;
    }

}
