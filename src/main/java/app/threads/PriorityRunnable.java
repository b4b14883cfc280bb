/*
 * Wraps a task so that the running thread is set to default priority before the task runs, on
 * every run.
 */
package app.threads;

public final class PriorityRunnable implements Runnable {
    public final Runnable delegate;

    public PriorityRunnable(final Runnable delegate, int priority) {
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        delegate.run();
    }
}
