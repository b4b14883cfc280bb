/*
 * Performs one blocking HttpURLConnection request per call. Every public method funnels into
 * request, which writes an optional UTF-8 body, reads the reply, and turns any outcome other than
 * a 2xx status into CspHttpException. Status failures carry "HTTP <code>: <body>", while I/O
 * failures, timeouts and malformed URLs included, carry "Network Error: " plus the cause's
 * message, a prefix that callers test for. The connection is disconnected in every case.
 */
package com.zenrivio.csp.internal.base.network;

import android.content.Context;

import com.zenrivio.csp.internal.base.errorexception.CspHttpException;
import com.zenrivio.csp.libs.logger.Tracer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP calls to one of the core's servers. A reply outside 2xx, or no reply, throws.
 */
public class CspHttpClient {

    private static final String TAG = "CspHttpClient";
    /**
     * In milliseconds, applied both to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 15000;
    private final String mServerName;

    public CspHttpClient(Context context, String componentId, String serverName) {
        mServerName = serverName;
    }

    public CspHttpResponse doHttpGet(String url, String componentId) throws CspHttpException {
        return request("GET", url, null, null, null);
    }

    public CspHttpResponse doHttpPost(String url, String body, String componentId) throws CspHttpException {
        // This overload always sends application/json and no extra headers.
        return request("POST", url, body, "application/json", null);
    }

    public CspHttpResponse doHttpPost(String url, String body, String contentType, Map<String, String> headers)
            throws CspHttpException {
        return request("POST", url, body, contentType, headers);
    }

    private CspHttpResponse request(String method, String url, String body, String contentType,
                                    Map<String, String> headers) throws CspHttpException {
        HttpURLConnection conn = null;
        try {
            Tracer.d(TAG, method + " " + url + " (" + mServerName + ")");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Content-Type and extra headers are set only when a body is sent, so a GET carries
            // neither.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        // Headers with null values are skipped.
                        if (header.getValue() != null) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                }
                // The body goes out through this stream, and try-with-resources closes it before
                // the status is read.
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Replies below 400 are read from the input stream and the rest from the error stream.
            // A 304, for example, is read normally and then rejected by the 2xx check.
            String response = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
            // For example, a 404 with body "not found" becomes the message "HTTP 404: not found".
            if (code < 200 || code > 299) {
                throw new CspHttpException("HTTP " + code + ": " + response);
            }
            return new CspHttpResponse(code, response);
        } catch (IOException e) {
            // The CspHttpException thrown above is not an IOException, so it passes through here
            // unchanged.
            throw new CspHttpException("Network Error: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null, for instance for an error reply with no body; that reads
        // as an empty string.
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the reply in 4096-byte chunks until read reports end of stream.
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The bytes are decoded as UTF-8 whatever charset the reply declares.
            return out.toString("UTF-8");
        }
    }
}
