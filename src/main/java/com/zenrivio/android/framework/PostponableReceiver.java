/*
 * A base receiver that lets subclasses handle broadcasts through handleReceive while
 * EventPostponer defers them until the framework is initialized. When the postponer is enabled,
 * each Intent first goes to postponeBroadcast. If it was queued, nothing more happens now, and
 * when the wrapper comes back it is unwrapped so that handleReceive sees the original Intent.
 */
package com.zenrivio.android.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.android.debug.CompositeLogTree;

import app.diagnostics.LeakTracer;

import framework.FrameworkPreferences;

@Deprecated
public abstract class PostponableReceiver extends BroadcastReceiver {

    public PostponableReceiver () {
        LeakTracer.track(this, "PostponalbeReceiver");
    }

    public abstract void handleReceive(Context context, Intent intent);

    /**
     * The value is passed to postponeBroadcast as its forWakeLock argument, deciding whether a
     * wake lock is held while the broadcast is deferred.
     */
    public boolean shouldPostpone(Intent intent) {
        return false;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        if (FrameworkPreferences.getInstance(context).isEventPostponerEnabled ()) {

            CompositeLogTree.INSTANCE.debug("PostponalbeReceiver", "onReceive: Postponable receiver is enabled.");

            boolean postpone1 = EventPostponer.postponeBroadcast(context, this, intent, shouldPostpone (intent));
            if (postpone1) {
                return;
            }
            // If unwrapping throws, the error is only logged and handleReceive still runs.
            try {
                if (EventPostponer.isPostponed(intent)) {
                    intent = EventPostponer.getPostponedIntent(intent);
                    CompositeLogTree.INSTANCE.debug("PostponalbeReceiver", "Received postponed intent: " + intent.toUri(0));
                }
            } catch (Exception e) {
                CompositeLogTree.INSTANCE.warnWithThrowable("PostponalbeReceiver", e, "onReceive()");
            }
        }

        handleReceive(context, intent);

    }
}
