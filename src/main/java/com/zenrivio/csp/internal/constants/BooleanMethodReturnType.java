package com.zenrivio.csp.internal.constants;

/**
 * A call's success flag with the value it produced.
 */
public class BooleanMethodReturnType<T> {

    private final boolean result;
    private final T value;

    public BooleanMethodReturnType(boolean result, T value) {
        this.result = result;
        this.value = value;
    }

    public boolean isResult() {
        return result;
    }

    public T getValue() {
        return value;
    }
}
