package com.zenrivio.android.utils;

/**
 * Object wrapper with dirty tracking. The class must implement equals method.
 */
public final class TrackedValue<T> {
    /** Dirty or not */
    public boolean dirty;

    /** Value */
    public T value;

    /**
     * Constructor
     */
    public TrackedValue() {
        super();
        value = null;
        dirty = false;
    }

    /** clear dirty state */
    public void reset() {
        // Clears the flag only; the value is kept.
        dirty = false;
    }

    /** get value */
    public T get() {
        return value;
    }

    /** check if dirty */
    public boolean isDirty() {
        return dirty;
    }

    /** set value, dirty state will be set only if value changed */
    public boolean set(T newValue) {
        // The identity check covers both values being null; otherwise equals is called on the new
        // value. Setting an equal value leaves dirty unchanged.
        if (value != newValue && (null == newValue || !newValue.equals(value))) {
            value = newValue;
            dirty = true;
            return true;
        }
        return false;
    }
}
