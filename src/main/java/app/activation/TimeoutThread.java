/*
 * A cancellable countdown that runs on a background worker. start submits it, and run waits on a
 * one-shot latch one interval at a time. After each interval it reports the whole seconds left to
 * an optional tick listener. Once the elapsed total reaches totalMillis, it calls the timeout
 * callback with timeoutCode. cancel releases the latch, so the current wait returns at once and
 * the callback is never called.
 */
package app.activation;

import android.util.Log;

import com.zenrivio.csp.internal.base.concurrency.BackgroundWorker;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class TimeoutThread implements Runnable {

    /**
     * A count of one makes cancel permanent. After a single countDown, every later await returns
     * true at once, so cancelling before start, or re-running after a cancel, ends without a
     * timeout.
     */
    public final CountDownLatch latch = new CountDownLatch(1);
    public final long totalMillis;
    public final TimeoutCallback timeoutCallback;
    public final AtomicReference<TickListener> tickListener;
    public final int timeoutCode;
    public final int intervalMillis;

    public TimeoutThread(long totalMillis, int timeoutCode, TimeoutCallback callback, TickListener tickListener) {
        this(totalMillis, timeoutCode, 1, callback, tickListener);
    }

    /**
     * The interval is given in seconds and stored in milliseconds. The shorter constructor uses
     * one second.
     */
    public TimeoutThread(long totalMillis, int timeoutCode, int intervalSecs, TimeoutCallback callback, TickListener tickListener) {
        this.totalMillis = totalMillis;
        this.timeoutCallback = callback;
        this.tickListener = new AtomicReference<>(tickListener);
        this.timeoutCode = timeoutCode;
        this.intervalMillis = 1000*intervalSecs;
    }

    public void cancel() {
        latch.countDown();
    }

    public void start() {
        BackgroundWorker.submit(this);
    }

    @Override
    public void run() {
        long cumulative = 0;
        while (cumulative < totalMillis) {
            try {
                // await returns true only if cancel has been called, and false after a full
                // interval with no cancel.
                if (latch.await(intervalMillis, TimeUnit.MILLISECONDS)) {
                    return;  // count down succeeded, abort this run
                } else {
                    cumulative += intervalMillis;
                    TickListener listener = tickListener.get();
                    if (listener != null) {
                        // Integer division truncates toward zero. With totalMillis 2500 and a 1000
                        // ms interval, the ticks are 1, 0 and 0, and the timeout comes after 3000
                        // ms.
                        int timeLeft = (int) ((totalMillis - cumulative) / 1000);
                        listener.onTick(timeLeft);
                    }
                }
            } catch (InterruptedException e) {
                Log.d("TimeoutThread", "TimeoutThread interrupted " + e.getMessage());
                // Restores the interrupt flag for the worker thread and exits without firing the
                // timeout callback.
                Thread.currentThread().interrupt();
                return;
            }
        }
        timeoutCallback.onTimeout(timeoutCode);
    }

    public interface TickListener {
        /** Called with the number of seconds remaining.
         * @param seconds remaining
         */
        void onTick(int seconds);
    }

    public interface TimeoutCallback {
        /** Called when the timeout completes */
        void onTimeout(int timeoutCode);
    }
}
