/*
 * Subclasses the push messaging service without adding any behaviour of its own.
 */
package com.zenrivio.bp.messaging.push;

public class MsgFCMInstanceIDService extends com.moengage.firebase.MoEFireBaseMessagingService {
    private static final String TAG = MsgFCMInstanceIDService.class.getSimpleName();
}
