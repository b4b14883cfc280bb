/*
 * Tracks consecutive failed responses and computes when the next attempt may be made.
 * recordResponse either clears the count on a final status or raises it and sets nextRetryTime
 * from getDelay, and canRetry compares the clock against that time. Every method that touches this
 * state is synchronized on the instance.
 */
package app.retry;

import java.util.concurrent.TimeUnit;

import installations.InstallationStore;

public class RetryPolicy {

    public static final long maxBackoffMillis = TimeUnit.HOURS.toMillis(24);

    public static final long maxRetryDelayMillis = TimeUnit.MINUTES.toMillis(30);

    public final InstallationStore clock;

    public int failureCount;

    public long nextRetryTime;

    public RetryPolicy() {
        clock = InstallationStore.getInstance();
    }

    public static boolean isRetryableStatus(int status) {
        if (status == 429) {
            return true;
        }

        if (status >= 500 && status < 600) {
            return true;
        }

        return false;
    }

    public static boolean isFinalStatus(int status) {
        if (status >= 200 && status < 300) {
            return true;
        }

        if (status == 401) {
            return true;
        }

        if (status == 404) {
            return true;
        }

        return false;
    }

    /**
     * Statuses that are not retryable, such as 400, get the 24-hour wait. For retryable ones the
     * base is 2 to the power of the failure count, in milliseconds: with failureCount 3 that is 8
     * ms plus the jitter from clock, and the sum is capped at 30 minutes.
     */
    public final synchronized long getDelay(int status) {
        if (!isRetryableStatus(status)) {
            return maxBackoffMillis;
        }

        // exponential backoff, capped at maxRetryDelayMillis
        double delay = Math.pow(2, failureCount);

        return (long) Math.min(delay + clock.jitterMillis(), maxRetryDelayMillis);
    }

    public synchronized boolean canRetry() {
        // With no recorded failures a retry is allowed at once, whatever nextRetryTime holds.
        return failureCount == 0 || (clock.currentTimeMillis() > nextRetryTime);
    }

    public final synchronized void resetFailures() {
        failureCount = 0;
    }

    public synchronized void recordResponse(int status) {
        if (isFinalStatus(status)) {
            resetFailures();
        } else {
            // The count is raised before getDelay runs, so the first failure already uses 2 to the
            // power of 1.
            failureCount++;
            long delay = getDelay(status);
            nextRetryTime = clock.currentTimeMillis() + delay;
        }
    }
}
