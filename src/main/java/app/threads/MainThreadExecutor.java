package app.threads;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import compat.MainHandler;

import java.util.concurrent.Executor;

/**
 * An executor which posts tasks to a handler running on the given looper.
 */
public class MainThreadExecutor implements Executor {

    /**
     * A handler used to schedule tasks to be run on the looper's thread.
     */
    public final Handler handler;

    /**
     * Every task runs on the given looper's thread. It is the main thread only when the main
     * looper is passed in.
     */
    public MainThreadExecutor(@NonNull Looper looper) {
        handler = new MainHandler(looper);
    }

    /**
     * Schedules a given runnable to be handled by the looper's thread. Tasks
     * run in the order in which they were scheduled.
     *
     * @param runnable The runnable to execute.
     */
    @Override
    public final void execute(@NonNull Runnable runnable) {
        // Posting always queues the task, even when called from the looper's own thread, so it
        // never runs inline.
        handler.post(runnable);
    }
}
