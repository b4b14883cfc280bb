/*
 * Recognises policy-service pushes by push_from equal to "csp" and reacts in two steps: an
 * explicit broadcast to MessagingConfigReciever, then a policy refresh on a background worker.
 */
package com.zenrivio.bp.messaging.push;

import android.content.Context;
import android.content.Intent;

import com.zenrivio.bp.messaging.MessagingConfigReciever;
import com.zenrivio.csp.internal.base.CspInitializer;
import com.zenrivio.csp.internal.base.concurrency.BackgroundWorker;
import com.zenrivio.csp.internal.base.policy.CspPolicyRefreshTask;

import java.util.Map;

/**
 * Push payloads sent by the policy service: each asks for a messaging sync and for the policy
 * client's policy refresh.
 */
public final class CspMessageHelper {

    public static boolean isCspMessage(Map<String, String> payload) {
        return payload != null && "csp".equals(payload.get("push_from"));
    }

    public static void handleCspMessage(Context context, Map<String, String> payload) {
        context.sendBroadcast(new Intent("com.zenrivio.bp.messaging.internal.provider.CspProvider.getPolicy")
                .setClass(context, MessagingConfigReciever.class));
        // Captures the application context, so the background task keeps no reference to a
        // short-lived caller context.
        final Context app = context.getApplicationContext();
        BackgroundWorker.submit(new Runnable() {
            @Override
            public void run() {
                // Refreshes only when the policy client's initialize() returns true; otherwise the
                // push leads only to the broadcast.
                if (CspInitializer.getInstance(app).initialize()) {
                    new CspPolicyRefreshTask(app).execute();
                }
            }
        });
    }
}
