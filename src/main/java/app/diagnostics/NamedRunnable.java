package app.diagnostics;

/**
 * Pairs ThreadTask's type and name with Runnable. Subclasses supply run().
 */
public abstract class NamedRunnable extends ThreadTask implements Runnable {
    /**
     * The thread task constructor
     *
     * @param type The type of the thread task
     * @param name The name of the thread task
     */
    public NamedRunnable(String type, String name) {
        super(type, name);
    }
}
