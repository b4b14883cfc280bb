/*
 * Opens an HttpURLConnection for a given URL behind a replaceable interface.
 */
package app.http;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface ConnectionFactory {
    HttpURLConnection openConnection(@NonNull URL url) throws IOException;
}
