package app.troubleshooting;

/**
 * Told the outcome of a LogUploader upload: event is LogUploader.UPLOAD_SUCCESS or UPLOAD_FAILURE,
 * err the failure text or null.
 */
public interface UploadListener {
    void onEvent(int event, String err);
}
