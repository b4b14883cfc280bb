package app.threads;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import util.Preconditions;

/**
 * A custom class for creating new threads, that adds a prefix to the thread name, followed by an
 * index.
 */
public class NamedThreadFactory implements ThreadFactory {

    /**
     * The next index for the next thread.
     */
    public final AtomicInteger threadCount = new AtomicInteger();
    /**
     * Default thread factory that is used.
     */
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    /**
     * The prefix used for the name of the created thread.
     */
    public final String name;

    /**
     * The name must not be null. It is the prefix of every thread name this factory creates.
     */
    public NamedThreadFactory(@NonNull String name) {
        Preconditions.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @Override
    @NonNull
    public final Thread newThread(@NonNull final Runnable runnable) {
        // The wrapper resets the new thread to default priority before the task runs.
        final Thread thread = defaultFactory.newThread(new PriorityRunnable(runnable, 0));
        // getAndIncrement keeps indexes unique under concurrent calls, e.g. "io[0]", then "io[1]".
        final int index = threadCount.getAndIncrement();
        thread.setName(name + "[" + index + "]");
        return thread;
    }
}
