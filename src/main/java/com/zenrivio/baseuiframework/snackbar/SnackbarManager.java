package com.zenrivio.baseuiframework.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Tracks one shown snackbar (current) and at most one waiting (next). All state changes happen
 * under lock.
 */
public class SnackbarManager {
    public interface SnackbarCallback {
        void onShown();

        void onDismissed(int event);
    }

    private static SnackbarManager instance;

    public static synchronized SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    private final Object lock;
    private final Handler handler;
    private static final int MSG_TIMEOUT = 0;


    private SnackbarRecord currentRecord;
    private SnackbarRecord nextRecord;

    public SnackbarManager() {
        lock = new Object();
        // Timeouts are delivered on the main looper, whatever thread scheduled them.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_TIMEOUT:
                        handleTimeout((SnackbarRecord) message.obj);
                        return true;
                }
                return false;
            }
        });
    }


    public static class SnackbarRecord {
        /**
         * The record holds the callback weakly, so it does not keep a snackbar alive. A cleared
         * reference means that snackbar is gone.
         */
        private final WeakReference<SnackbarCallback> callbackRef;
        private int duration;

        SnackbarRecord(int duration, SnackbarCallback callback) {
            this.callbackRef = new WeakReference<>(callback);
            this.duration = duration;
        }

        boolean matches(SnackbarCallback callback) {
            // A null callback never matches any record.
            return callback != null && callbackRef.get() == callback;
        }
    }


    public void show(int duration, SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // The callback is the one currently shown. We'll just update the
                // duration
                currentRecord.duration = duration;

                // Re-schedule the timeout of the Snackbar currently being shown
                handler.removeCallbacksAndMessages(currentRecord);
                scheduleTimeout(currentRecord);
                return;
            } else if (isNext(callback)) {

                nextRecord.duration = duration;
            } else {

                // Any snackbar already waiting is replaced, so only the latest request waits.
                nextRecord = new SnackbarRecord(duration, callback);
            }

            // Event 4 asks the current Snackbar to make way for the next one
            if (currentRecord == null || !dispatchDismiss(currentRecord, 4)) {
                // If we don't have a currently shown Snackbar or we can't dismiss the
                // last one, we'll just call showNext() to show the new one
                currentRecord = null;
                showNext();
            }
        }
    }

    /**
     * The records stay in place until the snackbar reports back through onDismissed.
     */
    public void dismiss(SnackbarCallback callback, int event) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                dispatchDismiss(currentRecord, event);
            } else if (isNext(callback)) {
                dispatchDismiss(nextRecord, event);
            }
        }
    }

    /**
     * Should be called when a Snackbar has been shown, to schedule its timeout.
     *
     * @param callback the callback given when calling {@link #show(int, SnackbarCallback)}.
     */
    public void onShown(SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(currentRecord);
            }
        }
    }

    /**
     * Should be called when a Snackbar is no longer displayed.
     *
     * @param callback the callback given when calling {@link #show(int, SnackbarCallback)}.
     */
    public void onDismissed(SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                currentRecord = null;

                // A Snackbar has been dismissed, schedule the next one
                if (nextRecord != null) {
                    // The next snackbar moves up only once the current one has actually gone away.
                    showNext();
                }
            }
        }
    }

    /**
     * Resuming schedules the full duration again, not the time that was left.
     */
    public void pauseTimeout(SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                handler.removeCallbacksAndMessages(currentRecord);
            }
        }
    }

    /**
     * Should be called to resume the Snackbar timeout. Should be called as a pair with
     * {@link #pauseTimeout(SnackbarCallback)}.
     *
     * @param callback the callback given when calling {@link #show(int, SnackbarCallback)}.
     * @see #pauseTimeout(SnackbarCallback)
     */
    public void resumeTimeout(SnackbarCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(currentRecord);
            }
        }
    }

    public boolean isShowing(SnackbarCallback callback) {
        synchronized (lock) {
            return isCurrent(callback);
        }
    }

    public boolean isCurrentOrNext(SnackbarCallback callback) {
        synchronized (lock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    /**
     * Returns false when the callback has been collected. show() then treats the current slot as
     * empty.
     */
    public final boolean dispatchDismiss(SnackbarRecord record, int event) {
        final SnackbarCallback callback = record.callbackRef.get();
        if (callback != null) {
            callback.onDismissed(event);
            return true;
        }
        return false;
    }

    public final boolean isCurrent(SnackbarCallback callback) {
        return currentRecord != null && currentRecord.matches(callback);
    }

    public final boolean isNext(SnackbarCallback callback) {
        return nextRecord != null && nextRecord.matches(callback);
    }

    /**
     * If the promoted callback is already gone, both slots end up empty and nothing is shown.
     */
    public final void showNext() {
        if (nextRecord != null) {
            currentRecord = nextRecord;
            nextRecord = null;

            final SnackbarCallback callback = currentRecord.callbackRef.get();
            if (callback != null) {
                callback.onShown();
            } else {
                // The callback doesn't exist any more, clear out the record
                currentRecord = null;
            }
        }
    }

    public final void scheduleTimeout(SnackbarRecord r) {
        if (r.duration == -2) {
            // An indefinite duration gets no timeout
            return;
        }

        // Positive durations are used as is, -1 is the short and anything else the long default
        int durationMs = 2750;
        // Examples: 5000 gives 5000 ms, -1 gives 1500 ms, and 0 or -3 give 2750 ms.
        if (r.duration > 0) {
            durationMs = r.duration;
        } else if (r.duration == -1){
            durationMs = 1500;
        }
        // The record is the message token, so removing by record cancels its earlier timeout. Each
        // record then has at most one pending timeout.
        handler.removeCallbacksAndMessages(r);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, r), durationMs);
    }


    public final void handleTimeout(SnackbarRecord record) {
        synchronized (lock) {
            // A timeout for a record that is no longer current or next is ignored.
            if (currentRecord == record || nextRecord == record) {
                // Event 2 reports a dismissal by timeout
                dispatchDismiss(record, 2);
            }
        }
    }
}
