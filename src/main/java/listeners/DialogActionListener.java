package listeners;

/**
 * Told which button of a dialog was pressed, with the dialog's id.
 */
public interface DialogActionListener {
    void onPositiveButtonClick(int dialogId);

    void onNegativeButtonClick(int dialogId);
}
