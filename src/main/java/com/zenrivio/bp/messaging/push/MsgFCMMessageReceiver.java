/*
 * Filters incoming push messages by checking the data payload with
 * MsgPushUtils.isMessagingMessage. Only matching messages get a MessagingPushEvent listener
 * installed on the PushManager singleton and are then passed to MsgPushUtils.handleMessage. Other
 * messages are ignored here and are not passed on to the superclass.
 */
package com.zenrivio.bp.messaging.push;

import com.google.firebase.messaging.RemoteMessage;
import com.zenrivio.bp.messaging.internal.log.MessagingLogger;
import com.zenrivio.bp.messaging.moe.push.MessagingPushEvent;
import com.moengage.push.PushManager;

import java.util.Map;

public class MsgFCMMessageReceiver extends MsgFCMInstanceIDService {

    private static final String TAG = MsgFCMMessageReceiver.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        MessagingLogger.debug(TAG, "Inside onMessageReceived FCM");
        Map<String, String> messageData = remoteMessage.getData();

        if(MsgPushUtils.isMessagingMessage(getApplicationContext(), messageData)){
            MessagingLogger.debug(TAG, "Inside onMessageReceived FCM belongs to Messaging sdk");
            PushManager.getInstance().setMessageListener(new MessagingPushEvent());
            MsgPushUtils.handleMessage(getApplicationContext(), messageData);
        }
    }
}
