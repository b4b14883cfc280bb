/*
 * Routes push payloads. isMessagingMessage accepts a payload that either the bridge or
 * CspMessageHelper recognises. handleMessage sends CSP payloads to CspMessageHelper and everything
 * else to the bridge, the bridge only when the stored provider flag is on. The same flag gates
 * bridge registration.
 */
package com.zenrivio.bp.messaging.push;

import android.content.Context;

import com.zenrivio.bp.messaging.internal.log.MessagingLogger;
import com.zenrivio.bp.messaging.internal.prefs.SharedPrefs;
import com.zenrivio.bp.messaging.moe.push.MoEPushBridge;

import java.util.Map;

public class MsgPushUtils {
    private static final String TAG = MsgPushUtils.class.getSimpleName();

    /**
     * To check if message came from messaging sdk or not
     * @param payloadData the payload data
     * @return true if the payload belongs to the messaging sdk
     */
    public static boolean isMessagingMessage(Context context, Map<String, String> payloadData) {

        if(MoEPushBridge.isMoEMessage(payloadData)) {
            return true;
        } else if(CspMessageHelper.isCspMessage(payloadData)) {
            return true;
        }

        return false;
    }

    /**
     * Handle the remote message
     * @param payloadData the remote message payload
     */
    public static void handleMessage(Context context, Map<String, String> payloadData) {

        if (payloadData == null || payloadData.isEmpty()) {
            return;
        }

        // CSP recognition wins here, even for a payload the bridge also recognises, which is the
        // reverse of the order in isMessagingMessage; such a payload never reaches the bridge.
        if(CspMessageHelper.isCspMessage(payloadData)) {
            MessagingLogger.debug(TAG, "Handling csp message type");
            CspMessageHelper.handleCspMessage(context, payloadData);
        } else {
            MessagingLogger.debug(TAG, "Handling Messaging sdk message");
            if(isProviderEnabled(context)) {
                MessagingLogger.debug(TAG, "Posting the message to MoE");
                MoEPushBridge.postMessage(context, payloadData);
            }
        }
    }

    public static boolean isProviderEnabled(Context context) {
        // Reads the stored flag with a default of false, so until it is saved as true no payload
        // is posted to the bridge and registration is skipped.
        return SharedPrefs.getBoolean(context,
                "isProviderEnabled", false);
    }

    public static void registerPushProvider(Context context) {
        if(isProviderEnabled(context)) {
            MoEPushBridge.register(context);
        }
    }
}
