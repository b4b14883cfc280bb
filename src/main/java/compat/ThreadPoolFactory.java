/*
 * Builds executor services from a ThreadFactory; ThreadPoolFactoryImpl is the implementation
 * ExecutorHolder holds by default.
 */
package compat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ThreadPoolFactory {

  ExecutorService newThreadPool(int maxThreads, ThreadFactory threadFactory, int taskCapacity);

  ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, int taskCapacity);

}
