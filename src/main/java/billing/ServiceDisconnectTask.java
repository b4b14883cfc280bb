/*
 * Runs BillingServiceConnection.handleDisconnect inside a Callable whose result is always null;
 * exceptions from handleDisconnect propagate out of call.
 */
package billing;

import java.util.concurrent.Callable;

public final class ServiceDisconnectTask implements Callable {
  private final BillingServiceConnection serviceConnection;

  public ServiceDisconnectTask(BillingServiceConnection serviceConnection) {
    this.serviceConnection = serviceConnection;
  }

  @Override
  public Object call() throws Exception {
    serviceConnection.handleDisconnect();
    return null;
  }
}
