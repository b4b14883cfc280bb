/*
 * Watchdog runnable: when run, it cancels the given future if that future has not finished, then
 * runs the optional timeout callback.
 */
package billing;

import com.google.android.gms.internal.play_billing.a2_2;

import java.util.concurrent.Future;

public final class CancelTimeoutTask implements Runnable {

    private final Future<?> future;
    private final Runnable timeoutTask;

    CancelTimeoutTask(Future<?> future, Runnable timeoutTask) {
        this.future = future;
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void run() {
        if (!future.isDone() && !future.isCancelled()) {
            Runnable currentTimeoutRunnable = timeoutTask;
            // Passing true interrupts the running task. timeoutTask runs only after this
            // cancellation, and only when the constructor received a non-null one.
            future.cancel(true);
            a2_2.j("BillingClient", "Async task is taking too long, cancel it!");
            if (currentTimeoutRunnable != null) {
                currentTimeoutRunnable.run();
            }
        }
    }
}
