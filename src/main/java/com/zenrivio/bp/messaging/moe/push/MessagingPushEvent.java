package com.zenrivio.bp.messaging.moe.push;

/**
 * The messaging SDK's listener set on MoEngage's PushManager.
 */
public class MessagingPushEvent {
}
