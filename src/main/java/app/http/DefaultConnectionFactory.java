/*
 * Opens connections through URL.openConnection and casts to HttpURLConnection, so a non-HTTP URL
 * fails with ClassCastException.
 */
package app.http;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultConnectionFactory implements ConnectionFactory {
    @Override
    public HttpURLConnection openConnection(@NonNull URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
