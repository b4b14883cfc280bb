package com.zenrivio.csp.internal.base.eventdispatcher;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the core's internal event registrations by token.
 */
public class CspEventDispatcher implements IEventDispatcher {

    private static volatile CspEventDispatcher instance;
    private final ConcurrentHashMap<String, CspInternalEventRegistration> registrations = new ConcurrentHashMap<>();

    private CspEventDispatcher() {
    }

    public static CspEventDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (CspEventDispatcher.class) {
                if (instance == null) {
                    instance = new CspEventDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean internalRegister(CspInternalEventRegistration registration, String token) {
        if (registration == null || token == null) {
            return false;
        }
        registrations.put(token, registration);
        return true;
    }

    @Override
    public void internalUnregister(String token) {
        if (token != null) {
            registrations.remove(token);
        }
    }

    public void deInit() {
        registrations.clear();
    }
}
