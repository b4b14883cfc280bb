// Stand-in for MoEngage's MoEFireBaseMessagingService (not on Maven Central): hands FCM tokens and
// payloads to MoEngage's PushManager.
package com.moengage.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.moengage.push.PushManager;

public class MoEFireBaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        PushManager.getInstance().refreshToken(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushManager.getInstance().getPushHandler().handlePushPayload(getApplicationContext(), remoteMessage.getData());
    }
}
