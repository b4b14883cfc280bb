// Stand-in for MoEngage's PushManager (not on Maven Central): nothing is sent to MoEngage; it keeps the
// listener, the last token and the payloads it is handed.
package com.moengage.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    public final List<Map<String, String>> payloads = new ArrayList<>();
    public Object messageListener;
    public String token;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void setMessageListener(Object listener) {
        messageListener = listener;
    }

    public void refreshToken(Context context, String token) {
        this.token = token;
    }

    public PushHandler getPushHandler() {
        return new PushHandler() {
            @Override
            public void handlePushPayload(Context context, Map<String, String> payload) {
                payloads.add(payload);
            }
        };
    }
}
