/*
 * Reads a whole file into memory, Base64-encodes it without line breaks and POSTs it as text/plain
 * to baseUrl joined with remotePath, asynchronously through a new OkHttpClient. The one static
 * listener, if set, learns the outcome. A read failure is reported at once on the caller's thread,
 * while network results arrive later on OkHttp's callback thread. Only a 2xx response counts as
 * success.
 */
package app.troubleshooting;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import app.logging.LoggerFacade;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a troubleshooting zip to the log store at baseUrl + remotePath, the zip Base64-encoded in
 * the body, and tells the listener how it went.
 */
public class LogUploader {

    private static final String TAG = "LogUploader";
    public static final int UPLOAD_SUCCESS = 0;
    public static final int UPLOAD_FAILURE = 1;

    /**
     * Public and mutable. remotePath is appended with no separator, so this value keeps its
     * trailing '/'.
     */
    public static String baseUrl = "http://127.0.0.1:18080/uploads/";
    /**
     * One listener for all uploads. Setting a new one replaces the old, and an upload still in
     * flight reports to whichever listener is set when it finishes.
     */
    private static UploadListener listener;

    public static void setListener(UploadListener uploadListener) {
        listener = uploadListener;
    }

    public static void upload(String localPath, String remotePath) {
        byte[] zip;
        try {
            // The whole file and its Base64 text are held in memory together.
            zip = Files.readAllBytes(new File(localPath).toPath());
        } catch (IOException e) {
            LoggerFacade.error(TAG, "TSDL, could not read " + localPath, e);
            notifyListener(UPLOAD_FAILURE, e.getMessage());
            return;
        }
        Request request = new Request.Builder().url(baseUrl + remotePath)
                .post(RequestBody.create(Base64.encodeToString(zip, Base64.NO_WRAP), MediaType.get("text/plain")))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LoggerFacade.error(TAG, "TSDL, upload failed", e);
                notifyListener(UPLOAD_FAILURE, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                LoggerFacade.debug(TAG, "TSDL, upload answered " + response.code());
                // Any non-2xx code, such as 500, is reported as a failure with the text 'HTTP
                // 500'.
                notifyListener(response.isSuccessful() ? UPLOAD_SUCCESS : UPLOAD_FAILURE,
                        response.isSuccessful() ? null : "HTTP " + response.code());
                // Closing releases the connection; the body is never read.
                response.close();
            }
        });
    }

    private static void notifyListener(int event, String err) {
        // Copied to a local so that a concurrent setListener between the null check and the call
        // cannot cause a null dereference.
        UploadListener l = listener;
        if (l != null) {
            l.onEvent(event, err);
        }
    }
}
