/*
 * Implements MsgPushManager.PushProvider with the Firebase instance ID token and the fixed
 * provider name FCM.
 */
package com.zenrivio.bp.messaging.push;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

public class MsgPushImpl implements MsgPushManager.PushProvider {

    @Override
    public String getToken(Context context) {
        return FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    public String getProviderName() {
        return "FCM";
    }
}
