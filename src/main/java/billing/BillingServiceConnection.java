package billing;

/**
 * The billing service connection that ServiceDisconnectTask disconnects.
 */
public interface BillingServiceConnection {
  void handleDisconnect();
}
