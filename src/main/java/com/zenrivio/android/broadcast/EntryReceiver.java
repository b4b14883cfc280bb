/*
 * A broadcast receiver base that, when the event postponer is enabled, forwards each received
 * Intent to BroadcastDispacther.dispatch2 instead of handling it. Subclasses choose the port name,
 * ordering and wake-lock use by overriding the three hook methods. When the postponer is disabled,
 * the Intent is ignored.
 */
package com.zenrivio.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.android.debug.CompositeLogTree;

import framework.FrameworkPreferences;

@Deprecated
public class EntryReceiver extends BroadcastReceiver {

    /**
     * Defaults to the runtime class name, so each subclass gets a distinct port.
     */
    public String getReceiverName() {
        return this.getClass().getName();
    }

    public boolean isOrdered(Context context, Intent intent) {
        return false;
    }

    public boolean needsWakeLock(Context context, Intent intent) {
        return false;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!FrameworkPreferences.getInstance(context).isEventPostponerEnabled ()) {
            return;
        }

        CompositeLogTree.INSTANCE.debug("EntryReceiver", "onReceive: Postponable receiver is enabled.");
        BroadcastDispacther.dispatch2(context, getReceiverName(), intent, isOrdered(context, intent), needsWakeLock(context, intent));

    }
}
