package concurrent;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread or to the background runner.
 */
public final class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    /**
     * Runs task at once when called on the main thread, else posts it there.
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void runAsync(Runnable task) {
        TaskRunner.execute(task);
    }
}
