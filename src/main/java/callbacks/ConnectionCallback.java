package callbacks;

/**
 * Told whether a connection check succeeded.
 */
public interface ConnectionCallback {
    void onResult(boolean connected);
}
