/*
 * Holds the ThreadPoolFactory in use; the volatile factory starts as defaultFactory and can be
 * reassigned.
 */
package compat;

public final class ExecutorHolder {

    public static final ThreadPoolFactory defaultFactory = new ThreadPoolFactoryImpl();

    public static volatile ThreadPoolFactory factory = defaultFactory;

    public static ThreadPoolFactory getFactory() {
        return factory;
    }
}
