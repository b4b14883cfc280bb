/*
 * Caches database handlers in a static map keyed by database name.
 */
package com.zenrivio.csp.libs.database.internal;

import android.content.Context;

import com.zenrivio.csp.libs.database.IDbInitializer;

import java.util.HashMap;

/**
 * One handler per database name for the process.
 */
public class CspDBFactory {

    private static final HashMap<String, CspDBHandler> sHandlers = new HashMap<>();

    private CspDBFactory() {
    }

    /**
     * Looks up by name only, so a later call with a different initializer gets the first handler
     * unchanged. Synchronized so two threads cannot create two handlers for one name. The
     * application context keeps no activity alive for the life of the process.
     */
    public static synchronized CspDBHandler getDbHandler(Context context, String dbName, IDbInitializer initializer) {
        CspDBHandler handler = sHandlers.get(dbName);
        if (handler == null) {
            handler = new CspDBHandler(context.getApplicationContext(), dbName, initializer);
            sHandlers.put(dbName, handler);
        }
        return handler;
    }
}
