package callbacks;

/** How ActivationHelper ends: finished, or (activation code flow) with a result 1 ok, 2 HTTP 500, 3 HTTP 403, 4 other. */
public interface ActivationCallback {
    void proceedToFinish2();

    void onActivationStatus(int result);
}
