/*
 * Keeps one shared four-thread pool for background work and a factory for more such pools. The
 * threads are daemons, are named after the pool, and end once idle for 30 seconds.
 */
package concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work off the calling thread.
 */
public final class TaskRunner {
    /**
     * Shared by every execute caller, so at most four of their tasks run at once and the rest wait
     * in the queue.
     */
    private static final ExecutorService SHARED = newThreadPool(4, "TaskRunner");

    private TaskRunner() {
    }

    public static void execute(Runnable task) {
        SHARED.execute(task);
    }

    /**
     * A pool of up to size threads named name-N; idle threads end after 30 s.
     */
    public static ThreadPoolExecutor newThreadPool(int size, final String name) {
        final AtomicInteger count = new AtomicInteger();
        // The core size equals the maximum and the queue has no bound. Tasks beyond size therefore
        // queue up and never add threads, and the pool never rejects a task for lack of room.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Numbering starts at 1 for each pool. A pool named TaskRunner gives TaskRunner-1
                // to TaskRunner-4.
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM running while they wait for work.
                t.setDaemon(true);
                return t;
            }
        });
        // Lets core threads end after the 30 s idle time too, so an unused pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
