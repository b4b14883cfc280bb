// Stand-in for MoEngage's PushHandler (not on Maven Central): takes the push payloads MoEngage would show.
package com.moengage.push;

import android.content.Context;

import java.util.Map;

public interface PushHandler {
    void handlePushPayload(Context context, Map<String, String> payload);
}
