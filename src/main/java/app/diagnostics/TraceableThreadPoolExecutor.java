package app.diagnostics;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The customized thread pool executor allows tracing how long a task or thread is scheduled.
 */

public class TraceableThreadPoolExecutor extends ThreadPoolExecutor {
    /**
     * The constructor
     *
     * @param corePoolSize The number of threads to keep in the pool, even
     *        if they are idle, unless {@code allowCoreThreadTimeOut} is set
     * @param maximumPoolSize The maximum number of threads to allow in the
     *        pool
     * @param keepAliveTime When the number of threads is greater than
     *        the core, this is the maximum time that excess idle threads
     *        will wait for new tasks before terminating.
     * @param unit the time unit for the {@code keepAliveTime} argument
     * @param workQueue the queue to use for holding tasks before they are
     *        executed.  This queue will hold only the {@code Runnable}
     *        tasks submitted by the {@code execute} method.
     */
    public TraceableThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
                                       long keepAliveTime, TimeUnit unit,
                                       BlockingQueue<Runnable> workQueue,
                                       ThreadFactory threadFactory) {
        // threadFactory creates every worker thread of the pool.
        super(corePoolSize, maximumPoolSize,
                keepAliveTime, unit, workQueue, threadFactory);
    }

    /**
     * Overrides newTaskFor to support tracing for Runnable task
     *
     * @param runnable  The runnable task to be scheduled by the pool
     * @param value    The return value
     * @param <T>     The class of the return value
     * @return The Runnable Future task that can be scheduled by the pool
     */
    @Override
    public <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        // Every submit() and invokeAll() path goes through newTaskFor, so those Runnables run
        // inside TraceableFutureTask and get traced. Plain execute(Runnable) bypasses newTaskFor
        // and is not wrapped. An ordering work queue such as PriorityBlockingQueue sorts the
        // wrapped tasks through TraceableFutureTask.compareTo.
        return new TraceableFutureTask<T>(runnable, value);
    }

    /**
     * Overrides newTaskFor to support tracing for Callable task
     *
     * @param callable The callable task to be scheduled by the pool
     * @param <T>     The class type of the return value
     * @return The Runnable Future task that can be scheduled by the pool
     */
    @Override
    public <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        // Callable counterpart. The Callable's own TraceEvent, if it implements one, is what gets
        // traced.
        return new TraceableFutureTask<T>(callable);
    }
}
