/*
 * Builds fixed-size pools, wrapped so callers cannot reconfigure them.
 */
package compat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolFactoryImpl implements ThreadPoolFactory {

  @Override
  public final ExecutorService newThreadPool(int maxThreads, ThreadFactory threadFactory, int taskCapacity) {
    // Core and maximum both equal maxThreads and the queue is unbounded, so extra tasks wait
    // rather than add threads; a maxThreads below 1 makes this constructor throw
    // IllegalArgumentException.
    ThreadPoolExecutor executor =
        new ThreadPoolExecutor(
            maxThreads,
            maxThreads,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            threadFactory);
    // Core threads also exit after 60 idle seconds, so an idle pool holds no threads.
    executor.allowCoreThreadTimeOut(true);
    return Executors.unconfigurableExecutorService(executor);
  }

  // Always creates a single-thread pool with capacity 1; taskCapacity is not used.
  @Override
  public final ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, int taskCapacity) {
    return newThreadPool(1, threadFactory, 1);
  }
}
