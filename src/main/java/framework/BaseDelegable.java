/*
 * Base for delegables that keeps the application context and a volatile initialized flag.
 * initialize3 only sets the flag, so a subclass that overrides it keeps the flag working by
 * calling super. checkInitialization compares the flag with an expected value; on a mismatch it
 * logs a warning with a stack trace and returns false.
 */
package framework;

import android.content.Context;

import com.zenrivio.android.debug.CompositeLogTree;

/**
 * Delegable base class
 */
public abstract class BaseDelegable implements Delegable {

    public final Context context;
    public volatile boolean initialized = false;

    public BaseDelegable(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize3() {
        initialized = true;
    }

    public final Context getContext() {
        return this.context;
    }

    public final boolean checkInitialization(boolean expected) {
        if (this.initialized != expected) {
            final CompositeLogTree log = CompositeLogTree.INSTANCE;
            log.warnWithThrowable(TAG, new Exception(getName() + " initializationCheck()"),
                    "initializationCheck(), expected: " + expected + " but is: " + !expected);
            return false;
        }

        return true;
    }

    private static final String TAG = "GenericDelegable";
}
