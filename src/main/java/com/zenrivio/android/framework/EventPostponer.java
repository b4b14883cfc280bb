/*
 * Defers broadcasts that arrive before the framework is initialized. postponeBroadcast wraps the
 * original Intent, the receiver's component and an optional wake-lock stub into a work Intent and
 * enqueues it. onHandleWork waits for initialization, points the wrapper at the receiver's
 * component and broadcasts it. The receiver recognizes the returned wrapper through isPostponed
 * and unwraps it with getPostponedIntent. When a wake lock was attached, the broadcast is sent
 * ordered, so PostponedReceiver runs as its final result receiver and releases the lock.
 */
package com.zenrivio.android.framework;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;

import com.zenrivio.android.debug.CompositeLogTree;
import com.zenrivio.android.utils.RuntimeRepository;

import app.diagnostics.TraceableWakeLock;

import framework.Framework;
import framework.FrameworkPreferences;

@Deprecated
// Holds broadcasts received before the framework is initialized and re-sends them later.
public final class EventPostponer extends JobIntentService {
    /**
     * Timeout in milliseconds passed to acquireWakeLock for a postponed broadcast.
     */
    private static final int POSTPONE_WAKELOCK_TIMEOUT = 60000;

    /**
     * A wrapper is recognized only by the presence of the "mfe.postpone.intent" extra.
     */
    public static boolean isPostponed(Intent intent) {
        boolean postponed = intent.hasExtra("mfe.postpone.intent");
        return postponed;
    }
    public static Intent getPostponedIntent(Intent intent) {
        return (Intent)intent.getParcelableExtra("mfe.postpone.intent");
    }

    /**
     * Returns true only when the Intent was queued for later. False means the caller should handle
     * it now, because the postponer is off, the framework is already initialized, or queueing
     * failed.
     */
    public static boolean postponeBroadcast(Context context, BroadcastReceiver receiver, Intent intent, boolean forWakeLock) {

        if (!FrameworkPreferences.getInstance(context).isEventPostponerEnabled ()) {
            return false;
        }

        CompositeLogTree.INSTANCE.debug("EventPostponer", "postponeBroadcast: PostPoner enabled");

        Framework framework = Framework.getInstance (context);
        if (!framework.isInitialized()) {
            Intent wrapper = new Intent(context, EventPostponer.class);
            try {
                wrapper.putExtra("mfe.postpone.comp", new ComponentName(context, receiver.getClass()));

                // A wrapper that comes back before initialization has finished is unwrapped and
                // re-queued, so wrappers never nest. Its old wake lock is released because the new
                // wrapper may get a new one.
                if (!isPostponed(intent)) {
                    wrapper.putExtra("mfe.postpone.intent", intent);
                } else {
                    wrapper.putExtra("mfe.postpone.intent", getPostponedIntent(intent));
                    releaseWakeLock(intent);
                }

                if (forWakeLock) {
                    acquireWakeLock(context, wrapper);
                }
                // Job id 100 is also used by dispatchPostponed; JobIntentService expects one job
                // id per service class.
                JobIntentService.enqueueWork(context, EventPostponer.class, 100, wrapper);
                return true;
            } catch (Exception e) {
                // If queueing failed, the lock just attached to the wrapper would never be
                // released by a worker, so it is released here.
                releaseWakeLock(wrapper);
                CompositeLogTree.INSTANCE.warnWithThrowable("EventPostponer", e,
                        "postponeBroadcast(" + receiver + ", " + (intent != null ? intent.toUri(0) : null) + ")");
                return false;
            }
        }
        return false;
    }

    private static void acquireWakeLock (Context context, Intent intent) {
        TraceableWakeLock wakeLock = new TraceableWakeLock(context,
                PowerManager.PARTIAL_WAKE_LOCK, "framework", EventPostponer.class.getSimpleName());
        wakeLock.setReferenceCounted(false);
        wakeLock.acquireWakeLock(POSTPONE_WAKELOCK_TIMEOUT);
        intent.putExtra("mfe.postpone.wakelock", RuntimeRepository.getInstance().add2(wakeLock));
    }

    private static void releaseWakeLock (Intent intent) {
        try {
            RuntimeRepository.Stub stub = (RuntimeRepository.Stub)intent.getParcelableExtra ("mfe.postpone.wakelock");
            if (stub != null) {
                TraceableWakeLock wakeLock = (TraceableWakeLock) RuntimeRepository.getInstance().remove2(stub);
                if(wakeLock != null) {
                    wakeLock.releaseWakeLock();
                }
            }
        } catch (Exception e) {
            CompositeLogTree.INSTANCE.warnWithThrowable("EventPostponer", e, "releaseBroadcastWakeLock()");
        }
    }

    public static class PostponedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPostponedReceived (intent);
        }
    }

    /**
     * Enqueues a wrapper without the "mfe.postpone.comp" extra, which onHandleWork sends through
     * its plain sendBroadcast branch.
     */
    public static void dispatchPostponed(Context context) {

        if (!FrameworkPreferences.getInstance(context).isEventPostponerEnabled ()) {
            return;
        }
        CompositeLogTree.INSTANCE.debug("EventPostponer", "dispatchPostponedBroadcasts: PostPoner enabled");
        try {
            Intent wrapper = new Intent(context, EventPostponer.class);
            JobIntentService.enqueueWork(context, EventPostponer.class, 100, wrapper);
        } catch (Exception e) {
            CompositeLogTree.INSTANCE.warnWithThrowable("EventPostponer", e, "dispatchPostponedBroadcasts()");
        }
    }

    /**
     * Called as the final result receiver of the ordered broadcast, after the target receiver, to
     * release the wake lock stored in the wrapper.
     */
    public static void onPostponedReceived(Intent intent) {
        releaseWakeLock(intent);
    }

    @Override
    public void onHandleWork(Intent intent) {
        if (!FrameworkPreferences.getInstance(this).isEventPostponerEnabled ()) {
            return;
        }

        CompositeLogTree.INSTANCE.debug("EventPostponer", "onHandleWork: PostPoner enabled");

        Framework.getInstance(this).waitInitialization();

        CompositeLogTree.INSTANCE.debug("EventPostponer", "Dispatching " + (intent != null ? intent.toUri(0) : null));
        try {
            if (intent.hasExtra("mfe.postpone.comp")) {
                // The wrapper itself is re-sent, redirected to the receiver that postponed it, and
                // that receiver unwraps it.
                intent.setComponent((ComponentName)intent.getParcelableExtra("mfe.postpone.comp"));
                // With a wake lock attached, an ordered broadcast is used so that
                // PostponedReceiver runs after delivery and releases the lock.
                if (intent.hasExtra("mfe.postpone.wakelock")) {
                    sendOrderedBroadcast(intent, null, new PostponedReceiver(), null, 0, null, null);
                } else {
                    sendBroadcast(intent);
                }
            } else {
                sendBroadcast (intent);
            }
        } catch (Exception e) {
            CompositeLogTree.INSTANCE.warnWithThrowable("EventPostponer", e, "onHandleIntent()");
            // If sending failed, PostponedReceiver will not be called, so the lock is released
            // here instead.
            if (intent != null) {
                releaseWakeLock(intent);
            }
        }
    }
}
