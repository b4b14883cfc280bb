/*
 * Keeps one partner logo file in step with the logo URL it is given. A single instance, built
 * lazily from the application context, compares the new URL with the one the caller stored: an
 * empty URL deletes everything in the partner folder, while a changed URL or a missing file queues
 * a download on TaskRunner. The download writes to a .tmp file next to the logo and renames it
 * onto the logo only after the whole body is copied. On failure it deletes the temporary file and
 * logs at debug level only.
 */
package branding;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.logging.LoggerFacade;
import concurrent.TaskRunner;

/**
 * Keeps the partner logo named by the branding policy in files/partner/partner_logo.png.
 */
public class ImageUrlResolver {
    private static final String TAG = "ImageUrlResolver";
    public static final String PARTNER_LOGO_FILE = "partner_logo.png";
    private static final String PARTNER_DIRECTORY = "partner";
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile ImageUrlResolver instance;
    private final Context context;

    private ImageUrlResolver(Context context) {
        // The application context is kept so the singleton holds no activity; later calls to
        // getInstance ignore their context argument.
        this.context = context.getApplicationContext();
    }

    public static ImageUrlResolver getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageUrlResolver.class) {
                if (instance == null) {
                    instance = new ImageUrlResolver(context);
                }
            }
        }
        return instance;
    }

    public String getPartnerDirectory() {
        return PARTNER_DIRECTORY;
    }

    /**
     * Returns the URL to store: an empty url clears the logo; a url other than storedUrl, or a missing file,
     * starts a download of the logo in the background.
     */
    public String resolve(final String url, String storedUrl) {
        // The path is checked on every call, so a logo deleted since the last call is noticed and
        // fetched again.
        final File logo = new File(new File(context.getFilesDir(), PARTNER_DIRECTORY), PARTNER_LOGO_FILE);
        if (TextUtils.isEmpty(url)) {
            clearCache(context);
            return "";
        }
        // Example: url equal to storedUrl with the file present returns url and starts nothing;
        // the same url with no file, or a new url, downloads again. The returned url is what the
        // next call should pass as storedUrl for the skip to work.
        if (!url.equals(storedUrl) || !logo.exists()) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    download(url, logo);
                }
            });
        }
        return url;
    }

    /**
     * Deletes the files directly inside the partner folder; listFiles gives null when the folder
     * does not exist, which leaves nothing to do.
     */
    public void clearCache(Context context) {
        File dir = new File(context.getFilesDir(), PARTNER_DIRECTORY);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private void download(String url, File logo) {
        // Writing to a .tmp file keeps a half-written download from replacing the current logo.
        File tmp = new File(logo.getPath() + ".tmp");
        try {
            // Creates the partner folder on the first download; mkdirs does nothing when it
            // already exists.
            logo.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                // The connection is released whether the copy finished or threw.
                conn.disconnect();
            }
            tmp.renameTo(logo);
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a timeout, removes the partial file and
            // leaves the previous logo in place.
            tmp.delete();
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "logo download failed: " + url, e);
            }
        }
    }
}
