package com.zenrivio.bp.messaging;

import android.content.Context;

import com.zenrivio.bp.messaging.exception.InitliazeException;
import com.zenrivio.bp.messaging.internal.log.MessagingLogger;
import com.zenrivio.bp.messaging.internal.prefs.SharedPrefs;
import com.zenrivio.bp.messaging.push.MsgPushUtils;

/**
 * Entry of the messaging SDK: initialization and sync, both run from its receivers.
 */
public final class MessagingInitializer {
    private static final String TAG = MessagingInitializer.class.getSimpleName();

    /**
     * Marks the SDK initialized and registers the push provider when it is enabled.
     */
    public static void initialize(Context context, boolean fromScheduler) throws InitliazeException {
        if (context == null) {
            throw new InitliazeException("1001", "context is null");
        }
        MessagingLogger.debug(TAG, "initialize, fromScheduler = " + fromScheduler);
        SharedPrefs.putBoolean(context, "isInitialized", true);
        MsgPushUtils.registerPushProvider(context);
    }

    /**
     * Initializes if needed and records the time of the sync.
     */
    public static void sync(Context context) throws InitliazeException {
        initialize(context, false);
        SharedPrefs.putLong(context, "lastSyncTime", System.currentTimeMillis());
    }
}
