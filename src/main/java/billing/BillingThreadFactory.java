/*
 * Creates background threads through the default factory and renames them PlayBillingLibrary-1,
 * PlayBillingLibrary-2 and so on, one number per thread made by this factory instance.
 */
package billing;

import com.android.billingclient.api.BillingClient;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory for background tasks, which uses custom thread names for easy debugging.
 */
public final class BillingThreadFactory implements ThreadFactory {
  private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
  /**
   * Starts at 1 and is atomic, so concurrent newThread calls never receive the same number.
   */
  private final AtomicInteger threadCount = new AtomicInteger(1);

  public BillingThreadFactory(BillingClient unused) {}

  @Override
  public Thread newThread(Runnable runnable) {
    AtomicInteger threadNumber = threadCount;
    Thread thread = defaultFactory.newThread(runnable);
    thread.setName("PlayBillingLibrary-" + threadNumber.getAndIncrement());
    return thread;
  }
}
