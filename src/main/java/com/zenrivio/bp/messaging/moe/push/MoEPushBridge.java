/*
 * Uses the push_from key to decide which payloads belong to MoEngage, and forwards those payloads,
 * along with the current token from MsgPushImpl, to MoEngage's PushManager.
 */
package com.zenrivio.bp.messaging.moe.push;

import android.content.Context;

import com.moengage.push.PushManager;
import com.zenrivio.bp.messaging.push.MsgPushImpl;

import java.util.Map;

/**
 * Hands push payloads and the push token to MoEngage.
 */
public final class MoEPushBridge {

    /**
     * A null payload, or any push_from value other than "moengage", gives false.
     */
    public static boolean isMoEMessage(Map<String, String> payload) {
        return payload != null && "moengage".equals(payload.get("push_from"));
    }

    public static void postMessage(Context context, Map<String, String> payload) {
        PushManager.getInstance().getPushHandler().handlePushPayload(context, payload);
    }

    public static void register(Context context) {
        PushManager.getInstance().refreshToken(context, new MsgPushImpl().getToken(context));
    }
}
