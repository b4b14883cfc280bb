/*
 * Wraps one static cached thread pool whose threads are named csp-background and marked daemon, so
 * they do not keep the process alive.
 */
package com.zenrivio.csp.internal.base.concurrency;

import com.zenrivio.csp.libs.logger.Tracer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the caller's thread on a shared pool of daemon threads.
 */
public class BackgroundWorker {

    /**
     * The cached pool makes threads on demand and reuses idle ones, with no upper bound.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "csp-background");
        t.setDaemon(true);
        return t;
    });

    private BackgroundWorker() {
    }

    public static void submit(Runnable task) {
        sExecutor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Tracer.e("BackgroundWorker", "background task failed", e);
            }
        });
    }

    public static void runOnBackgroundThread(Runnable task) {
        sExecutor.execute(task);
    }
}
