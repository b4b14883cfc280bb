/*
 * Creates the configured sinks once, at construction. Each telemetrySinks entry names a sink class
 * in typeFullName, PreferenceStore.create builds it from the context and that entry, and the
 * result joins the list that getSinks returns. An invalid entry aborts construction with an
 * InitializationException, so the constructor never completes with only some sinks.
 */
package com.elmetor.analytics.framework.sink;

import android.content.Context;
import android.text.TextUtils;

import com.elmetor.analytics.framework.broadcast.ISink;
import com.elmetor.analytics.framework.broadcast.ISinkManager;
import com.elmetor.analytics.framework.config.Configuration;
import com.elmetor.analytics.framework.exception.InitializationException;
import com.elmetor.analytics.framework.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class TelemetrySinkManager implements ISinkManager {

    private static final String KEY_FULL_NAME = "typeFullName";
    private final List<ISink> sinks = new ArrayList<>();

    public TelemetrySinkManager(Context context, Configuration parser, List<Configuration> telemetrySinks) throws InitializationException {
        // A missing list and an empty list get separate messages, so the error says which problem
        // the configuration has.
        if (telemetrySinks == null) {
            throw new InitializationException("Invalid configuration - <telemetrySinks> key is not found!");
        }
        
        if (telemetrySinks.size() == 0) {
            throw new InitializationException("Invalid configuration - <telemetrySinks> list is Empty!");
        }

        for (Configuration sinksConfiguration : telemetrySinks) {
            final String className = sinksConfiguration.getString(KEY_FULL_NAME);
            if (TextUtils.isEmpty(className)) {
                throw new InitializationException("Invalid configuration - <telemetrySinks> typeFullName is missing!");
            }
            TelemetrySink telemetrySink;

            try {
                // The cast sits inside the try, so a class that is not a TelemetrySink also ends
                // in the generic invalid-class message.
                telemetrySink = (TelemetrySink) PreferenceStore.create(className, context, sinksConfiguration);

            } catch (Exception e) {
                // When the creation error wraps an InitializationException, that cause's message
                // and stack trace are surfaced instead of the generic message.
                if (e.getCause() instanceof InitializationException) {
                    InitializationException exception = new InitializationException(e.getCause().getMessage(), e);
                    exception.setStackTrace(e.getCause().getStackTrace());
                    throw exception;
                } else {
                    throw new InitializationException("Invalid configuration - <telemetrySinks> typeFullName <" + className + "> is invalid!");
                }

            }

            if (telemetrySink != null) {
                sinks.add(telemetrySink);
            }
        }
    }

    @Override
    public List<ISink> getSinks() {
        // Returns the list itself, in configuration order.
        return sinks;
    }
}
