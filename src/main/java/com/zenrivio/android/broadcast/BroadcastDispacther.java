/*
 * Relays a broadcast through a JobIntentService. dispatch2 packs the receiver port, the original
 * Intent and the ordered flag into a work Intent, optionally attaches a wake lock, and enqueues
 * it. onHandleWork later waits for framework initialization and re-sends the Intent through
 * BroadcastManagerDelegate.sendBroadcast2 with a ResultWaiter. It then blocks the worker for up to
 * 20 seconds for the result. The wake lock travels inside the work Intent as a RuntimeRepository
 * stub, and each of onHandleWork's exits calls releaseWakeLock on the work Intent.
 */
package com.zenrivio.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;

import broadcast.BroadcastManagerDelegate;

import com.zenrivio.android.debug.CompositeLogTree;
import com.zenrivio.android.utils.RuntimeRepository;

import app.diagnostics.TraceableWakeLock;

import framework.Framework;
import framework.FrameworkPreferences;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

// EntryReceiver에 의해서 Trigger된 Intent를 실제 처리하는 부분.
@Deprecated
public class BroadcastDispacther extends JobIntentService {

    /**
     * The semaphore starts with zero permits and each onReceive adds one. await takes one permit,
     * so it returns true only if a result arrived before the timeout ran out.
     */
    public static class ResultWaiter extends BroadcastReceiver {
        public final Semaphore semaphore = new Semaphore(0);

        /**
         * An interruption or any other exception is reported as false, the same as a timeout.
         */
        public boolean await(long timeout) {
            try {
                return semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            semaphore.release();
        }
    }

    public static void dispatch2(Context context, String port, final Intent intent, boolean ordered, boolean forWakeLock) {
        Intent dispatch = new Intent(context, BroadcastDispacther.class);
        try {
            dispatch.putExtra("mfe.broadcast.port", port);
            dispatch.putExtra("mfe.broadcast.intent", intent);
            dispatch.putExtra("mfe.broadcast.ordered", ordered);
            // The wake lock is attached before enqueueWork so that its stub is part of the queued
            // Intent.
            if (forWakeLock) {
                acquireWakeLock(context, dispatch);
            }
            JobIntentService.enqueueWork(context, BroadcastDispacther.class, 0x65, dispatch);

        } catch (Exception e) {
            // If enqueueing threw, no worker will receive this Intent, so any attached lock is
            // released here. When forWakeLock was false, the Intent has no stub and this does
            // nothing.
            releaseWakeLock(dispatch);
            CompositeLogTree.INSTANCE.warnWithThrowable("BroadcastDispacther", e,
                    "dispatch(" + port + ", " + (intent != null ? intent.toUri(0) : null) + ", " + ordered + ")");
        }
    }

    @Override
    public void onHandleWork(Intent intent) {
        // With the postponer disabled, the work is dropped, but a wake lock attached by dispatch2
        // must still be released.
        if (!FrameworkPreferences.getInstance(this).isEventPostponerEnabled ()) {
            releaseWakeLock(intent);
            return;
        }

        CompositeLogTree.INSTANCE.debug("BroadcastDispacther", "onHandleWork: Postponable receiver is enabled.");

        // Blocks this background worker thread until framework initialization has completed.
        Framework.getInstance(this).waitInitialization();

        CompositeLogTree.INSTANCE.debug("BroadcastDispacther", "Handling " + (intent != null ? intent.toUri(0) : null));
        try {
            String port = intent.getStringExtra("mfe.broadcast.port");
            Intent realIntent = intent.getParcelableExtra("mfe.broadcast.intent");
            boolean ordered = intent.getBooleanExtra("mfe.broadcast.ordered", false);

            // A work Intent missing either the port or the original Intent is skipped without a
            // log entry, and its wake lock is still released below.
            if (port != null && realIntent != null) {
                ResultWaiter receiver = new ResultWaiter ();
                BroadcastManagerDelegate delegate = new BroadcastManagerDelegate(this);
                delegate.sendBroadcast2(port, realIntent, ordered, receiver);

                // 20초 동안 결과를 기다린다.
                if(!receiver.await(20000L)) {
                    CompositeLogTree.INSTANCE.warn("BroadcastDispacther", "Broadcast timeout ["+
                            port + ", "+realIntent.toUri(0)+", "+ordered+"]");
                }
            }

        } catch (Exception e) {
            CompositeLogTree.INSTANCE.warnWithThrowable("BroadcastDispacther", e, "onHandleIntent()");
        }

        releaseWakeLock(intent);

    }

    /**
     * Only the stub returned by RuntimeRepository.add2 is put into the Intent. releaseWakeLock
     * later uses that stub to look the lock object up again.
     */
    public static void acquireWakeLock (Context context, Intent intent) {
        TraceableWakeLock wakeLock = new TraceableWakeLock(context,
                PowerManager.PARTIAL_WAKE_LOCK, "framework", BroadcastDispacther.class.getSimpleName());
        wakeLock.setReferenceCounted(false);
        wakeLock.acquireWakeLock(20000L);
        intent.putExtra("mfe.broadcast.wakelock", RuntimeRepository.getInstance().add2(wakeLock));
    }

    /**
     * Looks the lock up by the stub carried in the Intent and releases it. An Intent without the
     * extra does nothing, and so does a stub for which remove2 returns null. Any error is logged
     * rather than thrown.
     */
    public static void releaseWakeLock(Intent intent) {
        try {
            RuntimeRepository.Stub stub = (RuntimeRepository.Stub) intent.getParcelableExtra("mfe.broadcast.wakelock");
            if (stub != null) {
                TraceableWakeLock wakeLock = (TraceableWakeLock) RuntimeRepository.getInstance().remove2(stub);
                if(wakeLock != null) {
                    wakeLock.releaseWakeLock();
                }
            }
        } catch (Exception e) {
            CompositeLogTree.INSTANCE.warnWithThrowable("BroadcastDispacther", e, "releaseBroadcastWakeLock()");
        }
    }

}
