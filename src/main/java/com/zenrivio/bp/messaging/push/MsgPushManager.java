package com.zenrivio.bp.messaging.push;

import android.content.Context;

/**
 * Push providers the messaging SDK can take tokens from.
 */
public final class MsgPushManager {

    public interface PushProvider {
        String getToken(Context context);

        String getProviderName();
    }
}
