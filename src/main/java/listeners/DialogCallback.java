package listeners;

/**
 * Told which of a dialog's two actions was pressed.
 */
public interface DialogCallback {
    void onPrimaryClick();

    void onSecondaryClick();
}
